/*
 * Holds the user-center tab's logic as one process-wide presenter that the fragment attaches to as
 * its MineView. A pull-to-refresh calls refreshAll, which posts a VIP-info request; its callback
 * stores a status and error code, and onVipRequestDone hands them to the view for a toast and
 * spinner stop, then resets them. An account listener redraws user info and growth level, and a
 * visibility-observer list relays page visibility to views such as the user-info header. Two ad
 * paths share the last-ad-day setting: showVisibleAd handles position-1 ads when the page becomes
 * visible, and showOpenScreenAd queues other positions as a home-page dialog.
 */
package cn.valnetia.gamemaster.ui.tabmine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.ad.AdConfig;
import cn.valnetia.gamemaster.ad.AdDataInitializer;
import cn.valnetia.gamemaster.ad.AdImageLoader;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.BaseConfigLoader;
import cn.valnetia.gamemaster.data.HomePageDialogQueue;
import cn.valnetia.gamemaster.data.HomePageDialogType;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.UserLevelData;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.settings.ActivityOneKeyGuide;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;
import cn.valnetia.gamemaster.ui.baseui.BasePresenter;
import cn.valnetia.gamemaster.ui.baseui.BaseView;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.LevelAccountingManager;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.utils.TimeUtils;

import helper.AppContextHelper;

import java.util.HashMap;
import java.util.List;

public class MinePresenter extends BasePresenter<MinePresenter.MineView> {


    /**
     * Source names for the page's entries, used for analytics and navigation.
     */
    public static final String PERSONAL_CENTER = "personal_center";
    public static final String GROWTH_CENTER = "growth_center";
    public static final String VIP_CENTER = "vip_center";
    public static final String ACCELERATION_MODE = "acceleration_mode";
    public static final String FREE_VIP = "free_vip";
    public static final String TOOLBOX = "toolbox";
    public static final String MY_CARDS = "my_cards";
    public static final String CUSTOMER_SERVICE = "customer_service";
    public static final String SETTINGS = "settings";
    public static final String VIP_BENEFITS_CENTER = "vip_benefits_center";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built presenter.
     */
    private static volatile MinePresenter instance;
    /**
     * Whether the customer-service row shows a dot; a click on that row calls
     * setServiceRedDot(false).
     */
    private boolean serviceRedDot;
    /**
     * Outcome of the last VIP request. vipStatus is -1 when none is pending, 0 after
     * showAfterWait, 1 for a client error and 2 for a server error; errorCode carries the HTTP
     * code of a failure. Both return to -1 and 0 after each onVipRequestDone.
     */
    private int errorCode;
    private int vipStatus = -1;
    @NonNull
    private final VisibilityObservers observers = new VisibilityObservers();
    /**
     * Redraws the attached view on session, user-info and level changes; every callback returns
     * quietly when no view is attached, and onAccountChanged does nothing.
     */
    @NonNull
    private final AccountManager.AccountListener vipListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(int accertResult) {
        }

        @Override
        public void onSessionChanged(UserSession session) {
            MineView view = MinePresenter.this.getView();
            if (view == null) {
                return;
            }
            view.refreshUserInfo();
        }

        @Override
        public void onUserInfoChanged(LocalUserInfo userInfo) {
            MineView view = MinePresenter.this.getView();
            if (view == null) {
                return;
            }
            view.refreshUserInfo();
        }

        @Override
        public void onUserLevelUpdated(@Nullable UserLevelData level) {
            MineView view = MinePresenter.this.getView();
            if (view == null) {
                return;
            }
            // A null level is shown as level 1.
            view.updateGrowthLevel(level != null ? level.getLevel() : 1);
        }
    };
    /**
     * Starts true; showOpenScreenAd clears it on a first launch, and no method of this class sets
     * it back, so open-screen ads stay off for the rest of the process.
     */
    private boolean adShowable = true;

    private MinePresenter() {
    }

    /**
     * Static setters VipInfoCallback uses to record request results.
     */
    static void setVipStatus(MinePresenter presenter, int status) {
        presenter.vipStatus = status;
    }

    static void setErrorCode(MinePresenter presenter, int code) {
        presenter.errorCode = code;
    }

    public static MinePresenter getInstance() {
        if (null == instance) {
            synchronized (MinePresenter.class) {
                if (null == instance) {
                    instance = new MinePresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Sends page_me_display with the base parameters plus growth level and whether the benefits
     * entry shows, then tracks the page show.
     */
    private void reportPageDisplay() {
        HashMap<String, String> params = UmengStatistic.getBaseParams(AppMain.getContext());
        params.put("growth_level", UmengStatistic.getUserLevelText());
        params.put("vip_benefits_center_display", isBenefitsEntryShown() ? "yes" : "no");
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "page_me_display", params);
        SensorsStatistic.trackPageShow("mine_page");
    }

    /**
     * Delivers the stored result to the view, then resets it; the reset also runs with no view
     * attached, so a stale status never reaches a later view.
     */
    public void onVipRequestDone() {
        MineView view = getView();
        if (view == null) {
            resetVipState();
            return;
        }
        view.showUpdateError(vipStatus, errorCode);
        view.finishRefresh();
        resetVipState();
    }

    public void unregisterListeners() {
        AccountManager.getInstance().removeListener(vipListener);
        observers.unregisterAllObservers();
    }

    /**
     * Reloads the ad data, the VPN client's misc config and the H5 game remote config.
     */
    public void resetLocalState() {
        AdDataInitializer.init(AppContextHelper.createDownloadRequest(AppMain.getContext()));
        DalvolinVpnClient.downloadMiscConfig();
        H5GameRemoteConfig.refresh(AppMain.getContext(), false);
    }

    /**
     * The callback and the auth task both use the MainThreadHandler singleton as their handler.
     */
    public void requestVipInfo() {
        MainThreadHandler callbackHandler = MainThreadHandler.getInstance();
        AuthDialogHelper.postAuthTask(new VipInfoCallback(callbackHandler), callbackHandler);
    }

    public void resetVipState() {
        vipStatus = -1;
        errorCode = 0;
    }

    /**
     * For example, toVipFrom "me" opens the base URL followed by
     * /app_information/#/welfarecenter?from=me.
     */
    public void openWelfareCenter(Activity activity, String toVipFrom) {
        ActivityWebImmerse.open(activity,
                String.format("%s/app_information/#/welfarecenter?from=%s",
                        WebUrls.getBaseUrl(),
                        toVipFrom),
                true, 0);
    }

    @NonNull
    public VisibilityObservers getObservers() {
        return observers;
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            reportPageDisplay();
        }
    }

    /**
     * Requires both the compliance rule and the benefits-center switch.
     */
    public boolean isBenefitsEntryShown() {
        return ComplianceStrategyManager.isBenefitsEntranceVisible() && AccelManager.getInstance().isBenefitsCenterEnabled();
    }

    /**
     * Cards show only to logged-in users when the cards feature is enabled.
     */
    public boolean isCardsVisible() {
        return AccountManager.isLoggedIn() && AccelManager.getInstance().isCardsEnabled();
    }

    public boolean hasServiceRedDot() {
        return serviceRedDot;
    }

    /**
     * True if an upgrade is available with its dot enabled, if ActivityMore wants a dot for the
     * current notification state, if the one-key guide is enabled, or if the service dot is set:
     * the tools and settings conditions plus the service flag.
     */
    public boolean hasAnyRedDot() {
        if (AppMain.isUpgradeAvailable() && AccelManager.getInstance().isUpgradeRedDotEnabled()) {
            return true;
        }
        if (ActivityMore.shouldShowRedDot(UiUtils.areNotificationsEnabled(AppMain.getContext()))) {
            return true;
        }
        if (ActivityOneKeyGuide.isFeatureEnabled()) {
            return true;
        }
        return getInstance().hasServiceRedDot();
    }

    /**
     * Observers are notified first, then a visible page is reported to analytics.
     */
    public void onPageVisibilityChanged(boolean isVisibleToUser) {
        observers.notifyVisibilityChanged(isVisibleToUser);
        onVisibilityChanged(isVisibleToUser);
    }

    /**
     * Request code 100 re-requests VIP info; other codes are ignored.
     */
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                requestVipInfo();
                break;
            default:
                break;
        }
    }

    public void registerListeners() {
        AccountManager.getInstance().addListener(vipListener);
    }

    /**
     * Requests VIP info, reloads local configs and refreshes the growth level; only the VIP
     * request ends by calling finishRefresh on the view.
     */
    public void refreshAll() {
        requestVipInfo();
        resetLocalState();
        LevelAccountingManager.getInstance().refreshLevel();
    }

    public void setServiceRedDot(boolean serviceRedDot) {
        this.serviceRedDot = serviceRedDot;
    }

    /**
     * 显示页面访问广告
     */
    public void showVisibleAd() {
        // Nothing shows without an attached view, when an ad was already shown today, when the
        // configured ad's position is not 1, or when its image is not loaded yet; otherwise the
        // view shows it as a user-center ad stamped with today.
        MineView view = getView();
        if (view == null) {
            return;
        }
        if (TimeUtils.getCurrentDay() == AppSettings.getInstance().getLastAdShownDay()) {
            return;
        }
        AdConfig adConfig = AdDataInitializer.getAdConfig();
        if (adConfig.getPosition() != 1) {
            return;
        }
        Drawable imageDrawable = AdImageLoader.getDrawable(adConfig, false);
        if (imageDrawable == null) {
            return;
        }
        view.showAd(TimeUtils.getCurrentDay(), false, imageDrawable, adConfig);
    }

    /**
     * 显示打开应用的广告
     */
    public void showOpenScreenAd() {
        // On a first launch it only disables later open-screen ads and records the skip. Otherwise
        // it considers only ads whose position is not 1, and only while adShowable holds, the
        // image is loaded, no ad was shown today and the dialog queue has no open-screen task yet.
        AppSettings settings = AppSettings.getInstance();
        if (settings.isFirstLaunch()) {
            adShowable = false;
            settings.setFirstLaunchAdSkipped(true);
            return;
        }
        AdConfig adConfig = AdDataInitializer.getAdConfig();
        if (adConfig.getPosition() != 1) {
            if (adShowable) {
                Drawable imageDrawable = AdImageLoader.getDrawable(adConfig, false);
                if (imageDrawable == null) {
                    return;
                }
                int today = TimeUtils.getCurrentDay();
                if (today == settings.getLastAdShownDay()) {
                    return;
                }
                if (HomePageDialogQueue.getInstance().hasTaskOfType(HomePageDialogType.OPEN_SCREEN_AD)) {
                    return;
                }
                // The task looks up the view when the queue runs it, so the ad is dropped if no
                // view is attached by then; today and the drawable are captured when it is queued.
                HomePageDialogQueue.getInstance().addTask(new BaseConfigLoader(HomePageDialogType.OPEN_SCREEN_AD) {
                    @Override
                    public void fetch() {
                        MineView view = MinePresenter.this.getView();
                        if (view == null) {
                            return;
                        }
                        view.showAd(today, true, imageDrawable, adConfig);
                    }
                });
            }
        }
    }

    /**
     * True when an upgrade is available with its red-dot switch on, or when ActivityMore asks for
     * a dot given whether notifications are enabled.
     */
    public boolean shouldShowToolsRedDot() {
        return (AccelManager.getInstance().isUpgradeRedDotEnabled() && AppMain.isUpgradeAvailable()) || ActivityMore.shouldShowRedDot(UiUtils.areNotificationsEnabled(AppMain.getContext()));
    }

    public static class VisibilityObservers extends ObserverSupport<FragmentMine.VisibilityListener> {
        /**
         * Passes each visibility change to every listener in the list; a null list sends nothing.
         */
        public void notifyVisibilityChanged(boolean isVisibleToUser) {
            List<FragmentMine.VisibilityListener> list = cloneAllObservers();
            if (list != null) {
                for (FragmentMine.VisibilityListener l : list) {
                    l.setUserVisibleHint(isVisibleToUser);
                }
            }
        }
    }

    /**
     * Stores the VIP request outcome on the presenter and then calls onVipRequestDone, so the view
     * gets one showUpdateError and one finishRefresh per callback.
     */
    private class VipInfoCallback extends AuthDialogHelper.UnauthorizedDialogHandler {

        private VipInfoCallback(Handler callbackHandler) {
            super(null, callbackHandler);
        }

        /**
         * 获取VIP状态失败
         *
         * @param clientError      本地错误(true)还是服务运营错误(false)
         * @param httpResponseCode 错误码
         */
        @Override
        protected void handleFailure(boolean clientError, int httpResponseCode) {
            // For example, a server 500 stores status 2 and code 500, giving a toast with 500; a
            // 401 also opens the unauthorized dialog here, and the fragment then skips its toast.
            if (clientError) {
                setVipStatus(MinePresenter.this, 1);
            } else {
                setVipStatus(MinePresenter.this, 2);
            }
            setErrorCode(MinePresenter.this, httpResponseCode);
            if (httpResponseCode == 401) {
                showUnauthorizedDialog();
            }
            MinePresenter.this.onVipRequestDone();
        }

        @Override
        protected void showAfterWait() {
            // Sets status 0, for which the fragment shows no toast, while still stopping the
            // spinner.
            super.showAfterWait();
            setVipStatus(MinePresenter.this, 0);
            MinePresenter.this.onVipRequestDone();
        }
    }

    /**
     * Callbacks the presenter makes into the user-center fragment.
     */
    public interface MineView extends BaseView {
        void showAd(int adTurnTimeVar, boolean fromHome, Drawable drawable, AdConfig adConfig);

        void updateGrowthLevel(int level);

        void refreshUserInfo();

        void finishRefresh();

        void showUpdateError(int vipStatus, int errorCode);
    }
}
