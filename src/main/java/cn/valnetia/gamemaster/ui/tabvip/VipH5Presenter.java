/*
 * Presents the VIP page as an H5 web page: it builds the page URL from the stored level,
 * membership type and device language and hands it to the bound VipView, which does the loading.
 * Most public methods forward to the view and do nothing, or return false, when no view is
 * attached. Product data, pay state and page-show source tracking are delegated to the
 * VipPresenter singleton. An account observer, active only between registerAccountObserver and
 * unregisterAccountObserver, reloads the web content when account info changes, and the resumed
 * and visibleToUser flags together tell whether the page is on screen.
 */
package cn.valnetia.gamemaster.ui.tabvip;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.pay.huawei.HuaweiPayManager;
import cn.valnetia.gamemaster.portal.WindowsConfigManager;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.baseui.BasePresenter;
import cn.valnetia.gamemaster.ui.baseui.BaseView;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.Web;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.dalvolin.common.DalvolinLog;

/**
 * 为H5界面设计的Presenter类
 */
public class VipH5Presenter extends BasePresenter<VipH5Presenter.VipView> {

    private static final String PRESENTER_TAG = "VipH5Presenter";
    private static final String LOG_TAG = "DalvolinVipH5";

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there gives other
     * threads a fully constructed object.
     */
    private static volatile VipH5Presenter instance = null;

    /**
     * Created once in the constructor and kept, so unregisterAccountObserver removes the same
     * object that registerAccountObserver added.
     */
    @NonNull
    private final UserAuthManager.AccountObserver accountObserver;

    /**
     * Implemented by the screen hosting the web page; this presenter reaches it only through
     * getView() and checks that result for null before each call.
     */
    public interface VipView extends BaseView {

        boolean isShowing();

        void setTitle(String title);

        Activity getActivity();

        void refreshWeb();

        boolean isActivityFinishing();

        void reload();

        void setTab(int tab);

        void onBackPressed();

        boolean canGoBack();

        void setPageHint(@Nullable String text);

        void setRefreshEnabled(boolean enabled);

        void loadUrlWithListener(@NonNull String url, @Nullable Web.WebCallback webCallback);

    }

    /**
     * Shared callback for every URL loaded through loadUrl; it only logs page events.
     */
    private final H5Listener h5Listener = new H5Listener();

    public static final class H5Listener implements Web.WebCallback {

        @Override
        public void onPageStarted(String url) {
            DalvolinLog.info(LOG_TAG, String.format("[%s] - onPageStarted:%s", PRESENTER_TAG, url));
        }

        @Override
        public void onPageFinished(@NonNull Web web, String currentUrl) {
            DalvolinLog.info(LOG_TAG, String.format("[%s] - onPageFinished:%s", PRESENTER_TAG, currentUrl));
        }

        @Override
        public void onPageClose(String closeUrl) {
            DalvolinLog.info(LOG_TAG, String.format("[%s] - onPageClose", PRESENTER_TAG));
        }

        /**
         * Always answers false to the web view's retry request.
         */
        @Override
        public boolean onRetry() {
            return false;
        }

    }

    /**
     * Picks the membership segment of the page URL in loadVipUrl: 0, 1 and 2 map to names in
     * getMembershipName, and any other value gives an empty segment.
     */
    public int membershipType;
    /**
     * Filled by initData, which must run before loadVipUrl; otherwise String.format writes
     * level=null into the URL.
     */
    public String level;
    /**
     * The page hosting the H5 page: "tab" (ActivityMain) or "second" (ActivityVip).
     */
    public String pageType;
    /**
     * Set by onResume and cleared by onPause; isVisibleAndResumed combines it with visibleToUser.
     */
    public boolean resumed;
    private boolean visibleToUser;

    private VipH5Presenter() {
        accountObserver = new UserAuthManager.AccountObserver() {
            @Override
            public void onAccountInfoChanged(UserAuthManager.AccountInfo accountInfo) {
                VipH5Presenter.this.onAccountChanged(accountInfo);
            }
        };
    }

    /**
     * Reports the page show only while the view exists and is showing. It then resets
     * VipPresenter's source to ELSE_SOURCE so the next show is not credited to the same entry
     * point.
     */
    private void trackVipPageIn() {
        VipView view = getView();
        if (null == view || !view.isShowing()) return;
        AppEventReporter.getInstance().postEvent("vipPageIn");
        SensorsStatistic.trackPageShowFrom("vip_page", VipPresenter.getInstance().getSource());
        VipPresenter.getInstance().setSource(VipPresenter.ELSE_SOURCE);
    }

    /**
     * The unsynchronized check skips locking once the instance exists; the second check inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static VipH5Presenter getInstance() {
        if (null == instance) {
            synchronized (VipH5Presenter.class) {
                if (null == instance) {
                    instance = new VipH5Presenter();
                }
            }
        }
        return instance;
    }

    /**
     * The account info argument is not used; any change simply reloads the web content.
     */
    private void onAccountChanged(UserAuthManager.AccountInfo accountInfo) {
        refreshView();
    }

    public String getMembershipName(int membershipType) {
        switch (membershipType) {
            case 0:
                return "vip";
            case 1:
                return "svip";
            case 2:
                return "translation";
            default:
                return "";
        }
    }

    public void setTitle(String title) {
        VipView view = getView();
        if (view == null) {
            return;
        }
        view.setTitle(title);
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    /**
     * Called when the tab becomes visible. It refreshes auth and product data through
     * VipPresenter, starts the windows config, then tracks the page show, which is skipped if the
     * view is not showing.
     */
    public void onTabShown() {
        VipPresenter.getInstance().refreshData();
        WindowsConfigManager.start(AppMain.getContext());
        trackVipPageIn();
    }

    public void registerAccountObserver() {
        UserAuthManager.getInstance().addAccountObserver(accountObserver);
    }

    public void unregisterAccountObserver() {
        UserAuthManager.getInstance().removeAccountObserver(accountObserver);
    }

    public boolean isActivityFinishing() {
        VipView view = getView();
        return view != null && view.isActivityFinishing();
    }

    public void refreshView() {
        VipView view = getView();
        if (view == null) {
            return;
        }
        view.refreshWeb();
    }

    public void refreshPayState() {
        VipPresenter.getInstance().refreshPayState();
    }

    /**
     * Only request codes 1002, 1003 and 1004 are forwarded to HuaweiPayManager; results for any
     * other code are ignored here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002
                || requestCode == 1003
                || requestCode == 1004) {
            HuaweiPayManager.getInstance().onActivityResult(AppMain.getContext(), requestCode, data);
        }
    }

    public void setTab(int tab) {
        VipView view = getView();
        if (view == null) {
            return;
        }
        view.setTab(tab);
    }

    public void reloadPage() {
        VipView view = getView();
        if (view == null) {
            return;
        }
        view.reload();
    }

    /**
     * Uses the current membershipType field; call initData first so the level is set.
     */
    public void loadVipUrl() {
        loadUrl(buildPageUrl(membershipType));
    }

    /**
     * Example: base URL B, level "3", membershipType 1 and a Chinese locale give
     * B/app_information/#/vip?level=3&membership=svip&language=zh. Any non-Chinese locale yields
     * language=en.
     */
    public String buildPageUrl(int membershipType) {
        return String.format("%s/app_information/#/vip?level=%s&membership=%s&language=%s",
                WebUrls.getVipBaseUrl(),
                level,
                getMembershipName(membershipType),
                UiUtils.isChineseLocale(AppMain.getContext()) ? "zh" : "en");
    }

    /**
     * The user's growth level, for the page URL.
     */
    public void initData() {
        // Stores the level as a string for the URL; it is read only here, so a later level change
        // needs another call.
        level = String.valueOf(AccountManager.getInstance().getLevel());
    }

    /**
     * Logs both flags on every call. The page counts as on screen only after
     * setVisibleToUser(true) and onResume, with no onPause since.
     */
    public boolean isVisibleAndResumed() {
        DalvolinLog.info(LOG_TAG, "is vip page visible, isVisibleToUser:" + visibleToUser + ", isResume:" + resumed);
        return visibleToUser && resumed;
    }

    public void loadUrlWithListener(@NonNull String url, @Nullable Web.WebCallback webCallback) {
        VipView view = getView();
        if (null == view) return;
        view.loadUrlWithListener(url, webCallback);
    }

    public void loadUrl(String url) {
        DalvolinLog.info(LOG_TAG, String.format("[%s] - load url:%s", PRESENTER_TAG, url));
        // TextUtils.isEmpty treats null and "" alike, so both are dropped after being logged.
        if (TextUtils.isEmpty(url)) return;
        loadUrlWithListener(url, h5Listener);
    }

    public void onBackPressed() {
        VipView view = getView();
        if (view == null) {
            return;
        }
        view.onBackPressed();
    }

    public boolean canGoBack() {
        VipView view = getView();
        return view != null && view.canGoBack();
    }

    public void setPageHint(@Nullable String text) {
        VipView view = getView();
        if (view == null) {
            return;
        }
        view.setPageHint(text);
    }

    public void setRefreshEnabled(boolean enabled) {
        VipView view = getView();
        if (view == null) {
            return;
        }
        view.setRefreshEnabled(enabled);
    }


    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        resumed = true;
    }

}
