/*
 * Shows a splash ad picture with a five-second countdown, then opens the main activity. start
 * keeps the drawable in a static field and sends the ad config as a parcelable extra. onCreate
 * reads both and starts a CountDownHelper, whose callback handles each tick, the timeout and
 * clicks on the picture. The skip, VIP and timeout paths go through jumpToMain and finishAd, and
 * the handled flag makes the ad statistic report at most once.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdManager2;
import cn.valnetia.gamemaster.ad.CountDownHelper;
import cn.valnetia.gamemaster.ad.PortalSplashAdConfig;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.AdImageView;

public class ActivityAd extends Activity implements View.OnClickListener {

    private PortalSplashAdConfig adConfig;
    private CountDownHelper splashTimer;

    private TextView countDownText;
    private AdImageView adImageView;

    private boolean handled;

    /**
     * Carries the picture from start into onCreate outside the intent. onDestroy clears it.
     */
    private static Drawable splashPicture;

    private CountDownHelper.CountDownCallback splashCallback = new CountDownHelper.CountDownCallback() {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds, so 4300ms displays as "4s".
            countDownText.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            finishAd("auto", false);
            jumpToMain(false, false);
        }

        @Override
        public void onClick() {
            // A picture click reports with the deep-link flag set. It opens the main activity
            // carrying the config only when the link URL is non-empty.
            finishAd("click", true);
            if (adConfig != null) {
                String url = adConfig.getLinkUrl();
                if (!TextUtils.isEmpty(url)) {
                    jumpToMain(true, false);
                    //点击图片跳转内部网页  上报
                    Statistic.reportEvent(ActivityAd.this, Statistic.Event.EVENT_STARTPAGE_AD_CLICK, adConfig.getName());
                    Statistic.reportEvent(ActivityAd.this, Statistic.Event.EVENT_STARTPAGE_AD_CLICK_SUCCEED,
                            UiUtils.isHuawei() ? "huawei" : "others");
                }
            }
        }
    };

    public static void start(Context context, @NonNull PortalSplashAdConfig adConfig,
                             @NonNull Drawable picture) {
        splashPicture = picture;
        Intent intent = new Intent(context, ActivityAd.class);
        intent.putExtra(EXTRA_HAS_CONFIG_DATA, true);
        intent.putExtra(EXTRA_CONFIG_DATA, adConfig);
        context.startActivity(intent);
    }

    private static final String EXTRA_HAS_CONFIG_DATA = "cn.valnetia.gamemaster.activity.ad.has_config_data";
    private static final String EXTRA_CONFIG_DATA = "cn.valnetia.gamemaster.activity.ad.config";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // Without the flag, adConfig stays null. The click handler checks for that, and finishAd
        // passes it on unchanged.
        if (data.getBooleanExtra(EXTRA_HAS_CONFIG_DATA, false)) {
            adConfig = (PortalSplashAdConfig) (data.getParcelableExtra(EXTRA_CONFIG_DATA));
        }
        setContentView(R.layout.layout_splash_ad);
        bindViews();
        Statistic.reportEvent(this, Statistic.Event.EVENT_STARTPAGE_AD_SHOW, UiUtils.isHuawei() ? "huawei" : "others");

        adImageView.setPicture(splashPicture);
        // Counts down 5000ms, ticking into countDownText and ending in onFinish.
        this.splashTimer = new CountDownHelper(adImageView, this.splashCallback, 5000L);
        this.splashTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onFinish cannot start the main activity after this one is
        // destroyed.
        this.splashTimer.cancel();
        if (splashPicture != null) {
            adImageView.setPicture(null);
            splashPicture = null;
        }
        super.onDestroy();
    }

    private void bindViews() {
        this.countDownText = findViewById(R.id.text_count_down);
        this.adImageView = findViewById(R.id.image_splash_ad);

        findViewById(R.id.layout_skip).setOnClickListener(this);
        findViewById(R.id.text_buy_vip).setOnClickListener(this);
    }

    /**
     * Does nothing once this activity is finishing or destroyed. fromSplash takes priority: it
     * adds the ad config and the splash marker. Otherwise the VIP flag adds the buy-VIP marker,
     * and with neither flag no marker is added.
     */
    private void jumpToMain(boolean fromSplash, boolean isClickVipEntrace) {
        if (!UiUtils.isFinishingOrDestroyed(this)) {
            Intent intent = new Intent(this, ActivityMain.class);
            String from = null;
            if (fromSplash) {
                intent.putExtra(EXTRA_CONFIG_DATA, adConfig);
                from = "extra_form_splash_ad";
            } else if (isClickVipEntrace) {
                from = "extra_to_buy_vip";
            }
            if (!TextUtils.isEmpty(from)) {
                intent.putExtra("cn.valnetia.gamemaster.intent.from.which", from);
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Other view ids leave exitType null, so no exit report is made.
        String exitType = null;
        switch (v.getId()) {
            case R.id.text_buy_vip:
                jumpToMain(false, true);
                exitType = "VIP";
                break;
            case R.id.layout_skip:
                exitType = "skip";
                Statistic.reportEvent(this, Statistic.Event.EVENT_STARTPAGE_AD_CLICK, "skip");
                jumpToMain(false, false);
                break;
        }
        if (!TextUtils.isEmpty(exitType)) {
            finishAd(exitType, false);
        }
    }

    private void finishAd(@NonNull String exitReason, boolean isDeepLink) {
        // The first exit path to arrive wins. Later paths, such as a timeout after a skip, do not
        // report again.
        if (handled) return;
        handled = true;
        AdManager2.reportAdStatistic(getApplicationContext(), adConfig, false, isDeepLink, exitReason);
    }

    /**
     * Back is ignored, so the ad can only be left by skip, VIP, timeout or a picture click.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
