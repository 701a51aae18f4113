/*
 * Displays a third-party splash ad over the full screen and closes itself once the ad is over.
 * onCreate sets up the window, inflates the layout, finds the container and asks the
 * AdTaskScheduler singleton to show the ad into it. The callback records that the ad appeared and
 * finishes the page when the ad closes. Every exit goes through the overridden finish for a fade,
 * and onDestroy clears the container before releasing the scheduler.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdProvider;
import cn.valnetia.gamemaster.ad.AdTaskScheduler;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.DalvolinEnvUtils;

/**
 * 第三方广告开屏页
 */
public class ActivityTripartiteFrontSplash extends Activity {

    private static final String PAGE_NAME = "ActivityFrontSplash"; // 广告页面名称
    private static final String TAG = "DalvolinAD"; // 日志打印TAG

    private FrameLayout splashContainer;
    /**
     * Set by onSplashShow; onResume reads it to close the page when it comes back to the
     * foreground after the ad has appeared.
     */
    private boolean splashShown;

    private void findViews() {
        this.splashContainer = this.findViewById(R.id.splash_container);
    }

    // 加载第三方广告开屏广告
    private void loadSplashAd() {
        final ActivityTripartiteFrontSplash activity = this;
        AdTaskScheduler.getInstance().showSplash(this, this.splashContainer, new AdProvider.SplashCallback() {
            @Override
            public void onSplashShow() {
                activity.splashShown = true;
                DalvolinLog.info(TAG, String.format("[%s] - onSplashShow.", PAGE_NAME));
            }

            @Override
            public void onSplashClosed(@NonNull String reason) {
                DalvolinLog.info(TAG, String.format("[%s] - onSplashClosed, reason : %s.", PAGE_NAME, reason));
                // Whatever the close reason, the page ends here, and the overridden finish adds
                // the fade transition.
                activity.finish();
            }
        });
    }

    /**
     * Called in onCreate before setContentView, so the fullscreen and translucent-navigation flags
     * are in place before any content is laid out.
     */
    protected void setupImmersiveWindow() {
        Window window = getWindow();
        // 设置沉浸式
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 挖孔屏设备上设置刘海区域的显示模式
        if (DalvolinEnvUtils.hasDisplayCutout()) {
            // Edits to the attributes object only take effect once they are handed back through
            // setAttributes below.
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayCutoutHelper.setDisplayCutoutMode(params, 1);
            window.setAttributes(params);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs right after super.finish so the fade pair replaces the default exit animation on
        // every path that closes this page.
        this.overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveWindow();
        setContentView(R.layout.layout_front_splash_ad);
        findViews();
        loadSplashAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad views are removed from the container before the scheduler is released.
        this.splashContainer.removeAllViews();
        AdTaskScheduler.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first onResume the ad has not been shown yet, so the flag is false and the page
        // stays open.
        if (this.splashShown) {
            this.finish();
        }
    }
}
