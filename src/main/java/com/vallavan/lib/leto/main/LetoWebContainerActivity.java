/*
 * Hosts a web game container in a full-screen activity that is configured entirely from Intent
 * extras. The static start methods pack the URL, the orientation and optional title-bar settings
 * into extras. onCreate reads those extras back, sets up the title bar, fixes the orientation and
 * adds a LetoWebContainerFragment unless one was restored. getLetoContainer hands that fragment to
 * callers through ILetoContainerProvider.
 */
package com.vallavan.lib.leto.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;

/**
 * 带有 H5 web 容器的游戏运行容器
 */
public class LetoWebContainerActivity extends FragmentActivity implements ILetoContainerProvider {

    private View titleBar;
    private ImageView backButton;
    private TextView titleView;
    private LetoWebContainerFragment fragment;

    /**
     * Passes no title extras, so show_title_bar falls back to false in onCreate and the title bar
     * stays hidden. A null context returns without doing anything.
     */
    @Keep
    public static void start(Context context, String url,String appOrientation){
        if(context == null){
            return;
        }

        Intent intent = new Intent(context, LetoWebContainerActivity.class);
        intent.putExtra("c_url", url);
        intent.putExtra("app_orientation",appOrientation);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application context,
        // start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Keep
    public static void start(Context context, String url,String appOrientation,String title,String titleBg){
        if(context == null){
            return;
        }

        Intent intent = new Intent(context, LetoWebContainerActivity.class);
        intent.putExtra("c_url", url);
        intent.putExtra("app_orientation",appOrientation);
        // The bar is shown only for a non-empty title. For example, a null or "" title stores
        // false, and the other title extras are then ignored visually.
        intent.putExtra("show_title_bar", !TextUtils.isEmpty(title));
        intent.putExtra("title", title);
        intent.putExtra("title_bg", titleBg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Leto.init(this);

        setContentView(MResource.getIdByName(this, "R.layout.leto_web_container_activity"));
        titleBar = findViewById(MResource.getIdByName(this, "R.id.title_bar"));
        backButton = (ImageView) findViewById(MResource.getIdByName(this, "R.id.back"));
        titleView = (TextView) findViewById(MResource.getIdByName(this, "R.id.title"));

        Intent intent = getIntent();
        boolean showTitleBar = intent.getBooleanExtra("show_title_bar", false);
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("c_url");
        String appOrientation = intent.getStringExtra("app_orientation");
        String titleBg = intent.getStringExtra("title_bg");
        // A missing or empty background colour falls back to white, so parseColor always gets a
        // value.
        if (TextUtils.isEmpty(titleBg)) {
            titleBg = "#ffffff";
        }

        titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        titleBar.setBackgroundColor(ColorUtil.parseColor(titleBg));
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Only the exact string "portrait" gives portrait. Null, empty, "landscape" or any other
        // value locks the screen to landscape.
        if (!TextUtils.isEmpty(appOrientation) && appOrientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // After recreation the FragmentManager restores the fragment by itself. Looking it up here
        // keeps a second copy from being added on top of it.
        if (savedInstanceState != null) {
            fragment = (LetoWebContainerFragment) getSupportFragmentManager()
                    .findFragmentById(MResource.getIdByName(this, "R.id.container"));
        }
        if (fragment == null) {
            // Only the URL goes to the fragment; the title settings stay with this activity.
            fragment = LetoWebContainerFragment.create(url);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(MResource.getIdByName(this, "R.id.container"), fragment)
                    .commit();
        }
    }

    /**
     * Returns null until onCreate has assigned the fragment.
     */
    @Override
    public ILetoContainer getLetoContainer() {
        return fragment;
    }

}
