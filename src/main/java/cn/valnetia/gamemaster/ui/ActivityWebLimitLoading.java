/*
 * Hosts a full-screen web popup that shows a loading dialog, loads the URL given in the launch
 * intent, and closes itself if the page has not finished within the timeout. Callers launch it
 * through start or startWithCallback, which put the URL, active type and close flag into the
 * intent and keep one static destroy listener. When the page finishes, the active type decides
 * which AppSettings record applyActiveType makes for the signed-in user. Every close path goes
 * through finish, which releases the dialog and restores shared UI state, and onDestroy cancels
 * the timeout and notifies the listener.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.ui.adapter.ProductAdapter;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.tabvip.VipPresenter;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.Web;

import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.DalvolinEnvUtils;

public class ActivityWebLimitLoading extends ActivityBase {

    public static final String TYPE_FIRST_PAY = "firstPay";
    public static final String TYPE_RENEW = "renew";
    public static final String TYPE_HOME_FIRST_PAY = "homePageFirstPay"; // 首页活动。
    public static final String TYPE_RETURNING_TRAIL = "returningTrail"; // 回流试用
    public static final String TYPE_VIP_PURCHASE_GUIDE = "vipPurchaseGuide"; //引导购买
    public static final String TYPE_MARKETING_S14 = "marketingS14";
    /**
     * Eight seconds (8000 ms), counted from the moment loadUrl hands the URL to the web view.
     */
    private static final int TIMEOUT_MS = 8 * 1000;
    /**
     * Shared by all instances: each startWithCallback call overwrites it, and start passes null,
     * so only the latest launch's listener is notified.
     */
    private static DestroyListener destroyListener;
    public static final String EXTRA_ACTIVE_TYPE = "active_type";
    public static final String EXTRA_CLOSE_DISABLED = "closeDisabled";
    public static final String EXTRA_URL = "url";
    private Web webView;
    private String url;
    private @ActiveType
    String activeType;
    /**
     * Set on the main thread by onPageFinished and read by the posted timeout check, which decides
     * whether to close the page.
     */
    private volatile boolean pageLoaded;
    private boolean closeDisabled;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    @StringDef({TYPE_FIRST_PAY, TYPE_RENEW, TYPE_HOME_FIRST_PAY, TYPE_RETURNING_TRAIL, TYPE_VIP_PURCHASE_GUIDE, TYPE_MARKETING_S14})
    @interface ActiveType {
    }

    /**
     * Returns early when no local user is signed in; otherwise it calls the AppSettings recorder
     * for the type, keyed by user id. The first-pay type also sends a click event, and the renew
     * type also passes the accel expiry time. The returning-trail and marketing types fall into
     * the default branch and record nothing.
     */
    private static void applyActiveType(@ActiveType String activeType) {
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        if (userInfo == null) {
            return;
        }
        AppSettings appSettings = AppSettings.getInstance();
        String userId = userInfo.getUserId();
        switch (activeType) {
            case TYPE_FIRST_PAY:
                VipPresenter.getInstance().trackClick("vippage_interactive_popup");
                appSettings.addFirstPayActivePageShow(userId);
                break;
            case TYPE_RENEW:
                appSettings.addRenewActivePageShow(userId, UserAuthManager.getAccelExpiredTime());
                break;
            case TYPE_HOME_FIRST_PAY:
                appSettings.addFirstPayHomepageH5Guide(userId);
                break;
            case TYPE_VIP_PURCHASE_GUIDE:
                appSettings.addVipPurchaseGuideH5Dialog(userId);
                break;
            default:
                //do nothing
        }
    }

    /** The popup page fills the screen up under the status bar and closes through its own page, so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    private void setTransparentStatusBar() {
        Window window = getWindow();
        // Lets the content lay out under the status bar; LAYOUT_STABLE keeps the insets the same
        // while the bar shows or hides.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Runs from finish, so the home-page type queues its MainPresenter action on every close path;
     * other types queue nothing.
     */
    private void selectMainTab() {
        if (TYPE_HOME_FIRST_PAY.equals(activeType)) {
            MainPresenter.getInstance().queuePendingAction(2);
        }
    }

    private void initView() {
        // The dialog is shown before loading and released on page finish, page close, finish and
        // onDestroy, whichever comes first.
        LoadingDialog.showLoading(this);
        webView = findViewById(R.id.web_container);
    }

    private void loadUrl() {
        // An empty URL closes the activity at once, and no timeout is posted.
        if (StringUtils2.isEmpty(url)) {
            finish();
            return;
        }
        webView.load(url, new Web.WebCallback() {
            @Override
            public void onPageStarted(String url) {

            }

            @Override
            public void onPageClose(String url) {
                LoadingDialog.release();
                finish();
            }

            @Override
            public void onPageFinished(@NonNull Web web, String url) {
                // Marks the load as done so that the pending timeout check leaves the page open.
                pageLoaded = true;
                webView.setVisibility(View.VISIBLE);
                LoadingDialog.release();

                if (StringUtils2.isEmpty(activeType)) {
                    return;
                }
                // Records the active type only while this popup is the activity that
                // getCurrentActivity reports.
                if (!(getCurrentActivity() instanceof ActivityWebLimitLoading)) {
                    return;
                }

                handleActiveType(activeType);
            }

            @Override
            public boolean onRetry() {
                return false;
            }
        });
        // If onPageFinished has not run 8000 ms after this point, finishIfNotLoaded closes the
        // popup; onDestroy removes the callback.
        timeoutHandler.postDelayed(this::finishIfNotLoaded, TIMEOUT_MS);
    }

    private void finishIfNotLoaded() {
        if (!pageLoaded) {
            finish();
        }
    }

    public static void start(@NonNull Context context, @NonNull String url, @ActiveType String activeType) {
        startWithCallback(context, url, activeType, false, null);
    }

    /**
     * When DalvolinEnvUtils.isEnabled(), the active type is recorded here at launch, as well as again
     * in onPageFinished.
     */
    public static void startWithCallback(@NonNull Context context, @NonNull String url, @ActiveType String activeType,
                                         boolean closeDisabled, @Nullable DestroyListener destroyListener) {
        // When the environment check passes, the record is made before the activity starts, even
        // if the page later fails to load.
        dispatchIfEnabled(activeType);
        ActivityWebLimitLoading.destroyListener = destroyListener;
        Intent intent = new Intent(context, ActivityWebLimitLoading.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ACTIVE_TYPE, activeType);
        intent.putExtra(EXTRA_CLOSE_DISABLED, closeDisabled);
        // From an Activity the popup is started for a result with request code 111. Any other
        // context needs FLAG_ACTIVITY_NEW_TASK, because Android requires a new task when starting
        // an activity from outside an activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 111);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void dispatchIfEnabled(@ActiveType String activeType) {
        if (DalvolinEnvUtils.isEnabled()) {
            applyActiveType(activeType);
        }
    }

    private static void handleActiveType(String activeType) {
        applyActiveType(activeType);
    }

    @Override
    public void finish() {
        // After the base finish, this also releases the loading dialog, turns ProductAdapter
        // filtering back on, queues the main-tab action and disables the exit animation.
        super.finish();
        LoadingDialog.release();
        ProductAdapter.setFilterEnabled(true);
        selectMainTab();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_limit_loading);
        setTransparentStatusBar();

        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        activeType = intent.getStringExtra(EXTRA_ACTIVE_TYPE);
        closeDisabled = intent.getBooleanExtra(EXTRA_CLOSE_DISABLED, false);
        // Any exception while finding the view or starting the load closes the popup instead of
        // leaving a blank screen.
        try {
            initView();
            loadUrl();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the pending timeout so that it cannot call finish after the activity is destroyed.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.release(false);
        }
        // The listener is read and called in a posted task, after this onDestroy has returned.
        MainThreadHandler.getInstance().post(ActivityWebLimitLoading::notifyDestroyListener);
        LoadingDialog.release();
        super.onDestroy();
    }

    private static void notifyDestroyListener() {
        DestroyListener listener = destroyListener;
        if (listener != null) {
            listener.onRelease();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With closeDisabled the back key is consumed (returns true), so it cannot close the
        // popup; other keys go to the base handling.
        return (closeDisabled && keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
    }

    public interface DestroyListener {
        void onRelease();
    }
}
