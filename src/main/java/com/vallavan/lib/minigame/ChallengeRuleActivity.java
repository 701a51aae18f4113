/*
 * Hosts the challenge rules page: a white status bar, a title taken from a string resource, and a
 * back button that finishes the activity. onCreate reads the app id and the wallet pool bean that
 * start put in the intent, and passes them to a ChallengeRuleFragment placed in the content
 * container.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;
import com.pelnefen.game.cgc.bean.YikeWalletPoolResultBean;

public class ChallengeRuleActivity extends FragmentActivity {
    private TextView titleText;
    private ImageView backButton;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#ffffff"));
        }
        setContentView(MResource.getIdByName(this, "R.layout.leto_recommend_activity"));
        Bundle bundle = getIntent().getExtras();
        String appID = bundle.getString("app_id");
        // The extras must have been filled by start, which writes these same two keys.
        YikeWalletPoolResultBean detailResultBean = (YikeWalletPoolResultBean) bundle.getSerializable("model");
        titleText = findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        backButton = findViewById(MResource.getIdByName(this, "R.id.iv_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChallengeRuleActivity.this.finish();
            }
        });
        titleText.setText(getString(MResource.getIdByName(this, "R.string.cgc_game_rule")));
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = ChallengeRuleFragment.newInstance(appID, detailResultBean);
            getSupportFragmentManager().beginTransaction().add(MResource.getIdByName(this, "R.id.content"), fragment).commit();
        }
    }


    /**
     * The bean is stored as a Serializable extra, matching the getSerializable call in onCreate.
     */
    public static void start(Context context, String appID, YikeWalletPoolResultBean detailResultBean) {
        Intent intent = new Intent(context, ChallengeRuleActivity.class);
        intent.putExtra("app_id", appID);
        intent.putExtra("model", detailResultBean);
        context.startActivity(intent);
    }

}
