/*
 * Shows the splash ad prepared by SplashAdManager, then moves to ActivityMain. It leaves when the
 * ad is skipped or times out, when the screen resumes after being stopped, or right away when no
 * ad or ad view exists. The VIP view also leads to ActivityMain, with the "extra_to_buy_vip"
 * source. Flags set by the listeners and lifecycle methods choose the reason sent to AdReporter:
 * "VIP", "skip", "auto" or "click". onDestroy clears the container and releases the manager.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdReporter;
import cn.valnetia.gamemaster.ad.SplashAdManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bytedance.sdk.openadsdk.TTSplashAd;

public class ActivityTTSplash extends Activity {
    private FrameLayout splashContainer;
    /**
     * Set in onStop. Any later onResume counts as the user coming back, reports "click" and
     * leaves.
     */
    private boolean stopped;
    private boolean vipClicked;
    private boolean adClicked;
    /**
     * Set when the screen stops after an ad click, so a timeout that follows reports "click"
     * instead of "auto".
     */
    private boolean adClickedInBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tt_splash_ad);

        bindViews();

        loadSplashAd();
    }

    private void bindViews() {
        splashContainer = findViewById(R.id.splash_container);

        View toBuyVip = findViewById(R.id.to_buy_vip);

        toBuyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdReporter.reportSplashEvent(getApplicationContext(), null, true, adClicked, "VIP");
                // Set before finishing so that onAdTimeOver and onStop skip their own handling
                // afterwards.
                vipClicked = true;
                SplashAdManager.release(true);
                UiUtils.startActivityWithSource(ActivityTTSplash.this, ActivityMain.class, "extra_to_buy_vip");
                finish();
            }
        });
    }

    private void loadSplashAd() {
        TTSplashAd ttSplashAd = SplashAdManager.getInstance().getSplashAd();
        if (ttSplashAd != null) {
            View view = ttSplashAd.getSplashView();
            if (view != null) {
                // The ad view may still sit in an earlier parent, and addView throws for a view
                // that already has one.
                detachFromParent(view);
                splashContainer.removeAllViews();
                splashContainer.addView(view);
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        adClicked = true;
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onAdSkip() {
                        AdReporter.reportSplashEvent(getApplicationContext(), null, true, adClicked, "skip");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (vipClicked) {
                            return;
                        }
                        AdReporter.reportSplashEvent(getApplicationContext(), null, true, adClicked, adClickedInBackground?"click":"auto");
                        goToMain();
                    }
                });
                // Returning here keeps the goToMain below for the cases with no ad or no ad view.
                return;
            }
        }
        goToMain();
    }

    /**
     * Clears every child of the old parent, not just this view.
     */
    private static void detachFromParent(@NonNull View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }

    @Override
    protected void onResume() {
        // On the first resume stopped is still false, so only a return after onStop leaves this
        // way.
        if (stopped) {
            AdReporter.reportSplashEvent(getApplicationContext(), null, true, adClicked, "click");
            goToMain();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        if (vipClicked) {
            return;
        }
        if (adClicked) {
            adClickedInBackground = true;
        }
    }

    @Override
    protected void onDestroy() {
        splashContainer.removeAllViews();
        SplashAdManager.release(true);
        super.onDestroy();
    }

    private void goToMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        finish();
    }
}
