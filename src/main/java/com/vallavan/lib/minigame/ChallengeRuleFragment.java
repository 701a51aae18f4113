/*
 * Shows a scrollable rules page with five payout amounts, each a share of one game's total wallet
 * pool. `newInstance` packs the app id and pool bean into the fragment arguments. `onCreate` reads
 * them back, and falls back to the static `shared` bean when no bean was passed. `onCreateView`
 * then inflates the views and fills the five amounts from the pool total and the cut list.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.cgc.bean.YikeWalletPoolResultBean;

public class ChallengeRuleFragment extends Fragment {
    private String appId;
    private YikeWalletPoolResultBean poolResult;
    private ScrollView scrollView;
    private View contentView;
    private TextView[] poolCutViews;

    /**
     * Values go into the arguments bundle rather than fields, so the fragment can read them again
     * when the system recreates it.
     */
    public static Fragment newInstance(String appId, YikeWalletPoolResultBean bean) {
        ChallengeRuleFragment fragment = new ChallengeRuleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appId);
        bundle.putSerializable("model", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        appId = bundle.getString("app_id");
        poolResult = (YikeWalletPoolResultBean) bundle.getSerializable("model");
        // Used only when the bundle had no `model` entry, or it deserialized to null.
        if (poolResult == null && YikeWalletPoolResultBean.shared != null) {
            poolResult = YikeWalletPoolResultBean.shared;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        scrollView = (ScrollView) inflater.inflate(MResource.getIdByName(context, "R.layout.leto_fragment_challenge_rule"), container, false);
        // Inflated with no parent because it is attached by hand below as the single child of the
        // scroll view.
        contentView = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_fragment_challenge_rule_content"), null, false);
        poolCutViews = new TextView[5];
        poolCutViews[0] = contentView.findViewById(MResource.getIdByName(context, "R.id.pool_cut_1"));
        poolCutViews[1] = contentView.findViewById(MResource.getIdByName(context, "R.id.pool_cut_2"));
        poolCutViews[2] = contentView.findViewById(MResource.getIdByName(context, "R.id.pool_cut_3"));
        poolCutViews[3] = contentView.findViewById(MResource.getIdByName(context, "R.id.pool_cut_4"));
        poolCutViews[4] = contentView.findViewById(MResource.getIdByName(context, "R.id.pool_cut_5"));
        scrollView.addView(contentView);
        // The pool total arrives as a string and is parsed as a whole number before any cut is
        // applied.
        int pool = Integer.parseInt(poolResult.getPoolById(appId).getAllWalletPool());
        // Each cut is a percentage of the whole pool
        if (poolResult.getPoolCuts() != null && poolResult.getPoolCuts().size() == poolCutViews.length) {
            // Cuts are written only when there are exactly as many as text views (five); otherwise
            // every view keeps its layout text.
            for (int i = 0; i < poolCutViews.length; i++) {
                // Worked example: pool 999 with cut 15 gives 14985 / 100 = 149.85, floored to 149,
                // then followed by the currency string.
                poolCutViews[i].setText(String.format("%d%s", (int) Math.floor(pool * poolResult.getPoolCuts().get(i) / 100F), context.getString(MResource.getIdByName(context, "R.string.cgc_dollar"))));
            }
        }

        return scrollView;
    }
}
