/*
 * Builds a row of two equal-width title views in code, without inflating a layout. bind writes the
 * names of the first two rank lists into them. It colours the title whose index equals tabIndex
 * with the highlight colour and the other with the plain colour. The holder sets no click listener
 * on the titles; the getters hand them out.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.minigame.bean.GameCenterSectionBean;

import java.util.List;

/** The two rank-list titles above a rank page; the chosen one is highlighted. */
public class RankTabHolder extends BaseGameViewHolder<GameCenterSectionBean> {

    /**
     * Both titles are made once in the constructor and reused on every bind.
     */
    private final TextView leftTitle;
    private final TextView rightTitle;

    public static RankTabHolder create(Context context, ViewGroup parent) {
        // The row is created in code, so its layout params are set here to fill the parent's
        // width.
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RankTabHolder(row);
    }

    private RankTabHolder(LinearLayout row) {
        super(row, null);
        // Order matters: the title added first sits on the left and the one added second on the
        // right.
        leftTitle = title(row);
        rightTitle = title(row);
    }

    /**
     * A width of 0 with weight 1 makes each title take an equal share of the row, so two titles
     * split it in half. The 10dp padding is converted to pixels for the screen's density.
     */
    private static TextView title(LinearLayout row) {
        TextView title = new TextView(row.getContext());
        title.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(row.getContext(), 10);
        title.setPadding(padding, padding, padding, padding);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return title;
    }

    public TextView getLeftTitle() {
        return leftTitle;
    }

    public TextView getRightTitle() {
        return rightTitle;
    }

    @Override
    public void bind(GameCenterSectionBean data, int tabIndex) {
        List<GameCenterSectionBean> ranks = data.getRankList();
        // A missing list leaves its title empty. With one rank list, for example, the right title
        // is blank.
        leftTitle.setText(ranks.size() > 0 ? ranks.get(0).getName() : "");
        rightTitle.setText(ranks.size() > 1 ? ranks.get(1).getName() : "");
        // tabIndex 0 highlights the left title and 1 the right one. Any other value leaves both in
        // the plain colour.
        leftTitle.setTextColor(tabIndex == 0 ? 0xff3d9af0 : 0xff666666);
        rightTitle.setTextColor(tabIndex == 1 ? 0xff3d9af0 : 0xff666666);
    }
}
