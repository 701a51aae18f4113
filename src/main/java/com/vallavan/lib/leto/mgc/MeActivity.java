/*
 * Opens a screen that hosts a MeFragment and passes it an AppConfig through the "appconfig" intent
 * extra. Both start methods build that intent. onCreate initialises Leto and LoginManager,
 * inflates a layout looked up by name through MResource, adds the fragment on first creation and
 * installs an RxVolley request queue. onDestroy cancels that queue's requests for this activity.
 */
package com.vallavan.lib.leto.mgc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.http.RequestQueue;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.config.AppConfig;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;

public class MeActivity extends FragmentActivity {
    private ImageView backButton;

    @Keep
    public static void start (Context context, AppConfig appConfig) {
        if(context != null) {
            Intent it = new Intent(context, MeActivity.class);
            it.putExtra("appconfig", appConfig);
            context.startActivity(it);
        }
    }

    @Keep
    public static void start(Context context) {
        if(context != null) {
            AppConfig appConfig = new AppConfig(BaseAppUtil.getChannelID(context), LoginManager.getUserId(context));
            Intent it = new Intent(context, MeActivity.class);
            it.putExtra("appconfig", appConfig);
            context.startActivity(it);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring is applied only from API 21 (Lollipop) up; older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#ffffff"));
        }
        // Both run before the fragment is added, and MeFragment relies on Leto.getInstance() and
        // LoginManager.getUserId().
        Leto.init(this);
        LoginManager.init(this);
        setContentView(MResource.getIdByName(this,"R.layout.leto_mgc_me_activity"));
        backButton = findViewById(MResource.getIdByName(this, "R.id.back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeActivity.this.finish();
            }
        });
        // On recreation the fragment manager restores the existing MeFragment, so adding here
        // again would stack a second copy. It assumes the intent carries extras with "appconfig",
        // as both start methods provide; getExtras() would otherwise be null.
        if (savedInstanceState == null) {
            MeFragment fragment = MeFragment.create((AppConfig) getIntent().getExtras().getParcelable("appconfig"));
            getSupportFragmentManager().beginTransaction().add(MResource.getIdByName(this, "R.id.content"), fragment).commit();
        }
        // Any exception while building the queue is caught and ignored, so onCreate still
        // completes.
        try {
            RxVolley.setRequestQueue(RequestQueue.newRequestQueue(BaseAppUtil.getDefaultSaveRootPath(this, "RxVolley")));
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // cancelAll(this) cancels requests tagged with this activity; the catch lets
        // super.onDestroy run even if that call throws.
        try {
            RxVolley.getRequestQueue().cancelAll(this);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
