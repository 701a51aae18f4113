/*
 * Hosts the detail screen for one game task. `start` puts the `GameInfo` into the intent.
 * `onCreate` reads it back, sets up a header with a back button and blank title, builds an
 * `ApiContainer` over the ad container, and adds `ChallengeTaskDetailFragment` into the content
 * area. `onDestroy` clears Glide's memory cache and cancels RxVolley requests tagged with this
 * activity.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.main.BaseActivity;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;

import java.io.Serializable;

public class ChallengeTaskDetailActivity extends BaseActivity {
    private GameInfo task;
    /**
     * Stays -1 when the intent carried no `model` object.
     */
    private int taskId = -1;
    private ImageView backButton;
    private TextView titleView;
    private ApiContainer apiContainer;
    private ViewGroup adContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is only set on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#ffffff"));
        }
        setContentView(MResource.getIdByName(this, "R.layout.leto_recommend_activity"));
        Serializable obj = getIntent().getExtras().getSerializable("model");
        if (obj != null) {
            task = (GameInfo) obj;
            // `task` stays null and `taskId` stays -1 when the extra is absent; the fragment then
            // receives a null task.
            taskId = task.getId();
        }
        titleView = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        backButton = (ImageView) findViewById(MResource.getIdByName(this, "R.id.iv_back"));
        adContainer = (ViewGroup) findViewById(MResource.getIdByName(this, "R.id.ad_container"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("");
        // Kept for the activity's lifetime and handed out through `getApiContainer`, with
        // `adContainer` as the view it works in.
        apiContainer = new ApiContainer(this, null, adContainer);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = ChallengeTaskDetailFragment.newInstance(task);
            getSupportFragmentManager().beginTransaction().add(MResource.getIdByName(this, "R.id.content"), fragment).commit();
        }
    }

    public ApiContainer getApiContainer() {
        return apiContainer;
    }

    /**
     * Single entry point that builds the intent with the `model` extra this activity expects.
     */
    public static void start(Context context, GameInfo task) {
        Intent starter = new Intent(context, ChallengeTaskDetailActivity.class);
        starter.putExtra("model", task);
        context.startActivity(starter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlideUtil.clearMemory(this);
        try {
            // Cancels pending requests whose tag is this activity; any exception is swallowed so
            // teardown always completes.
            RxVolley.getRequestQueue().cancelAll(this);
        } catch (Exception e) {
        }
    }
}
