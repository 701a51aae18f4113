/*
 * Central ad helper. It holds the home page banners and tells registered observers when they
 * change. It offers the static checks made before an ad is shown: schedule, user status and app
 * version. It also turns a config's turnType into navigation, parses the server's integer and date
 * strings for the loaders, and builds the channel query appended to config URLs. Ad views and
 * clicks are reported to Statistic. Banner refresh goes through AdBannerLoader, but only after
 * setEnabled or setAdLoadable has turned loading on.
 */
package cn.valnetia.gamemaster.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.DateUtils;
import cn.valnetia.gamemaster.tools.LoginLauncher;
import cn.valnetia.gamemaster.ui.ActivityAccelMode;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityTicketH5;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebFullScreen;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeCenter;
import cn.valnetia.gamemaster.ui.gamelist.GameListFragmentFinder;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.tabgame.FragmentAllGameList;
import cn.valnetia.gamemaster.ui.tabgame.FragmentGameList;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityTaskCenter;
import cn.valnetia.gamemaster.ui.view.Web;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.utils.AppUtils;

import helper.AppContextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdManager2 {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AdManager2 instance = new AdManager2();

    /** The home page carousel, in display order. */
    @NonNull
    private volatile List<AdBannerInfo> banners = new ArrayList<>();
    /**
     * Copy-on-write, so observers may register or unregister while the loop in onBannersLoaded is
     * running.
     */
    private final List<BannerObserver> bannerObservers = new CopyOnWriteArrayList<>();
    /** Banners are (re)loaded only once the home page has begun its own refresh. */
    private boolean adLoadable;

    @NonNull
    public static AdManager2 getInstance() {
        return instance;
    }

    /** Told that a banner picture was cached (its address) or failed. */
    public interface BannerAdListener extends AdCallbackManager.AdCallback {
        void onBannerLoaded(String url);
    }

    public interface BannerObserver {
        void onBannerLoaded(@NonNull List<AdBannerInfo> banners);

        void onBannerFailed(int code);
    }

    public void registerObserver(@NonNull BannerObserver observer) {
        bannerObservers.add(observer);
    }

    public void unregisterObserver(@NonNull BannerObserver observer) {
        bannerObservers.remove(observer);
    }

    @NonNull
    public List<AdBannerInfo> getBanners() {
        // Returns the stored list reference itself.
        return banners;
    }

    /** Hands the loaded banners to the observers, on the main thread. */
    void onBannersLoaded(@NonNull List<AdBannerInfo> loaded) {
        // Stored before posting, so getBanners returns the new list on any thread before observers
        // hear of it.
        banners = loaded;
        // The loop runs later on the main thread and reaches the observers registered when it
        // starts.
        MainThreadHandler.getInstance().post(() -> {
            for (BannerObserver observer : bannerObservers) {
                observer.onBannerLoaded(loaded);
            }
        });
    }

    public void setAdLoadable(boolean adLoadable) {
        this.adLoadable = adLoadable;
    }

    /** Off while the start page loads the portal data; the home page turns loading on. */
    public void setEnabled(boolean enabled) {
        setAdLoadable(enabled);
    }

    public void refreshBanner() {
        // While adLoadable is false the call is dropped, not queued; a later refreshBanner is
        // needed.
        if (adLoadable) {
            AdBannerLoader.refresh(AppContextHelper.createDownloadRequest(AppMain.getContext()));
        }
    }

    public static boolean isAdValid(AdConfigInfo cfg) {
        if (cfg == null) {
            return false;
        }
        // Uses the config's start and end times; 0 in either means that side is open.
        return AdLoader.isInSchedule(System.currentTimeMillis(), cfg.getStartTime(), cfg.getEndTime());
    }

    public static boolean isAdVisibleToSession(AdConfigInfo cfg) {
        int status = UserAuthManager.getUserStatus();
        return isAdVisibleFor(cfg, status);
    }


    public static boolean isAdVisibleFor(AdConfigInfo cfg, int userStatus) {
        // Both checks must pass. An empty status list shows the ad to nobody, while an empty
        // version whitelist shows it to every version.
        return cfg.isVisibleStatus(userStatus) && cfg.isVisibleVersion(AppUtils.getVersionName(AppMain.getContext()));
    }

    /**
     * Examples: "12" gives 12, while "1.5", "abc", "2147483648", "" and null all give -1.
     */
    public static int parseIntOrNegative(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Empty text gives 0, which isInSchedule treats as no bound; other text is read with DateUtils
     * using the given pattern.
     */
    public static long parseDateTime(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        return DateUtils.parseDate(value, "yyyy-MM-dd HH:mm:ss");
    }


    /**
     * 广告页里面的跳转
     *
     * @param activity 跳转所在的activity
     * @param turnType 跳转类型
     * @param url      当turnType类型并不需要传url的时候 可以不传
     */
    public void handleAction(Activity activity, int turnType,
                             String url, String titleName,boolean shareSwitch,boolean withFullScreen) {
        // Values with no case, such as 3 or the -1 that parseIntOrNegative gives for bad text, do
        // nothing.
        switch (turnType) {
            case 0:
                // The event is reported before the VIP page opens, with "prompt" as its extra
                // value.
                Statistic.reportEvent(activity, Statistic.Event.PAGE_VIPCENTER_IN, "prompt");
                UiUtils.startActivity(activity, ActivityVip.class);
                break;
            case 1:
                UiUtils.startActivity(activity, ActivityExchangeCenter.class);
                break;
            case 2:
                UiUtils.startActivity(activity, ActivityAccelMode.class);
                break;
            case 4:
                UiUtils.startActivity(activity, ActivityTaskCenter.class);
                break;
            case 5:
                // 如果没有登录, 则提示登录
                if (!AccountManager.isLoggedIn()) {
                    UiUtils.showLoginDialogWithListener(activity, (UiUtils.ConfirmListener) null);
                } else {
                    ActivityTicketH5.openTicketPage(activity, Web.getTicketH5Url());
                }
                break;
            case 6:
                // An empty or null address opens nothing.
                if (!TextUtils.isEmpty(url)) {
                    UiUtils.openExternalUrl(activity, url);
                }
                break;
            case 7:
                // The address gets share parameters from Web.setShareUrl and is opened with
                // request code 100.
                openPage(activity, Web.setShareUrl(url), ActivityWeb.class, titleName, 100, false,shareSwitch,withFullScreen);
                break;
            case 8:
            case 9:
            case 10:
                // These types act only when called from the main activity; from any other activity
                // they do nothing.
                if (activity instanceof ActivityMain) {
                    openGameListTab((ActivityMain) activity, turnType);
                }
                break;
            case 11:
                // Settings need a logged-in user; anyone else is sent to the login screen instead.
                if (AccountManager.isLoggedIn()) {
                    UiUtils.startActivity(activity, ActivityUserSetting.class);
                } else {
                    // 跳转到登录界面
                    LoginLauncher.startLogin(activity);
                }
                break;

            default:
                break;
        }

    }

    public static void openPage(@NonNull Activity activity, @NonNull String url, @NonNull Class pageClass, @Nullable String titleName, int requestCode, boolean fullScreen,boolean shareSwitch,boolean withFullScreen) {
        // With withFullScreen set, the full-screen web page opens with request code 100, and
        // pageClass, titleName, requestCode, fullScreen and shareSwitch are ignored.
        if(withFullScreen) {
            ActivityWebFullScreen.startFullScreenWebPage(activity, Web.setShareUrl(url), 100);
        } else {
            ActivityWeb.startWebPageForResult(activity, url, pageClass, titleName, requestCode, fullScreen, shareSwitch);
        }
    }

    private void openGameListTab(@NonNull ActivityMain activity, int action) {

        // The home tab is selected even when the all-games fragment is then not found.
        activity.switchTab(ActivityMain.TAB_HOME);

        final FragmentAllGameList allGameList = GameListFragmentFinder.findAllGameList();
        if (allGameList != null) {
            int index = 0;
            // Maps turnType to a tab index: 8 gives 0, 9 gives 1, 10 gives 2.
            switch (action) {
                case 9:
                    index = 1;
                    break;
                case 10:
                    index = 2;
                    break;
                default:
                    break;
            }
            allGameList.showTab(index);
            final FragmentGameList gameList = GameListFragmentFinder.findGameList(index);
            if (gameList != null) {
                // Only the list of the tab just shown is refreshed.
                gameList.scheduleRefresh(true);
            }
        }
    }

    /**
     * 根据渠道返回要添加的渠道参数
     *
     * @return 要添加的渠道参数（例如：<code>?channel=huawei</code> 或 <code>""</code>）
     */
    @NonNull
    public static String getChannelQuery() {
        // Huawei is checked first, so a build matching both channels gets the Huawei query.
        if (UiUtils.isHuaweiChannel()) {
            return "?channel=huawei";
        } else if (UiUtils.isGugeChannel()) {
            return "?channel=guge";
        }
        return "";
    }

    public static ConfigDownloader.DownloadRequest getAdEnvironment(@NonNull Context context) {
        return AppContextHelper.createDownloadRequest(context);
    }

    /**
     * 广告数据上报
     *
     * @param context     Context
     * @param cfg         AdConfigInfo
     * @param isThirdAd   是否为第三方广告
     * @param isClicked   是否点击
     * @param closeReason 关闭原因，用于统计
     */
    public static void reportAdStatistic(Context context, AdConfigInfo cfg, boolean isThirdAd, boolean isClicked, @NonNull String closeReason) {
        if (context == null) {
            return;
        }

        // Sent as STARTPAGE_ADVERTISING with four string values.
        Map<String, String> eventParams = new HashMap<String, String>();

        final String adName = getAdName(cfg, isThirdAd);
        final String pageType = isThirdAd ? "third" : "configured";
        final String advertisingClick = isClicked ? "yes" : "no";

        eventParams.put("name", adName);
        eventParams.put("pageType", pageType);
        eventParams.put("advertisingClick", advertisingClick);
        eventParams.put("closeReason", closeReason);
        Statistic.reportEvent(context, Statistic.Event.STARTPAGE_ADVERTISING, eventParams);
    }

    protected static String getAdName(AdConfigInfo cfg, boolean isThirdAd) {
        // A null config or a blank name gives "". Third-party ads are always named "third",
        // whatever the config holds.
        String name = cfg == null || TextUtils.isEmpty(cfg.getAdName()) ? "" : cfg.getAdName();
        return isThirdAd ? "third" : name;
    }
}
