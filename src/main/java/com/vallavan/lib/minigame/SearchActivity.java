/*
 * Screen that hosts SearchFragment under a title bar with a back button. onCreate tints the status
 * bar white on Lollipop and later, sets the title and adds the fragment on first creation.
 * onDestroy clears Glide's memory cache and cancels RxVolley requests tagged with this activity.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.main.BaseActivity;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;

public class SearchActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color is set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#ffffff"));
        }
        setContentView(MResource.getIdByName(this, "R.layout.leto_recommend_activity"));
        Bundle extras = getIntent().getExtras();
        titleView = (TextView) this.findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        backButton = (ImageView) this.findViewById(MResource.getIdByName(this, "R.id.iv_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes this screen only.
                finish();
            }
        });
        titleView.setText(getResources().getString(MResource.getIdByName(this, "R.string.leto_mgc_search_title")));
        // The search fragment is added into the content container on first creation only.
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores the earlier fragment, so adding it
            // again would stack a second copy in the container.
            Fragment f = SearchFragment.getInstance();
            getSupportFragmentManager().beginTransaction().add(MResource.getIdByName(this, "R.id.content"), f).commit();
        }
    }

    @Keep
    public static void start(Context context) {
        // The context must be non-null; unlike the other start methods, this one has no null
        // check.
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlideUtil.clearMemory(this);
        try {
            // Cancels queued requests tagged with this activity. Any exception is swallowed so
            // that onDestroy still completes.
            RxVolley.getRequestQueue().cancelAll(this);
        } catch (Exception e) {

        }
    }
}
