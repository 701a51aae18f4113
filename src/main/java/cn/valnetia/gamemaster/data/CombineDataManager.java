/*
 * Merges downloaded ad lists into per-game reference entries and pushes the combined game list to
 * observers on the main thread. startRefresh creates a three-count latch, starts the ad, banner
 * and notice loads, and queues runCombine on a background executor; the reference listener and
 * addGameAdInfo count the latch down. After the wait, runCombine attaches the ads to the
 * references, and for a plain reload it posts the games at once. For a full refresh, runCombine
 * and the game-list listener each test and set refreshDataPrepared under refreshLock, so whichever
 * side finishes second posts the result.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.ad.AdDataLoader;
import cn.valnetia.gamemaster.ad.AdBannerLoader;
import cn.valnetia.gamemaster.ad.GameAdInfo;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.AdNoticeLoader;
import cn.valnetia.gamemaster.bean.GameReferenceInfo;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfigRequest;
import cn.valnetia.gamemaster.portal.HotGamesDownloader;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import helper.AppContextHelper;
import dalvolin.logging.SdkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CombineDataManager extends ObserverSupport<CombineDataManager.CombineObserver> {

    private static volatile CombineDataManager instance;

    // 是不是在刷新 ?
    private volatile boolean refreshing = false;
    /**
     * True while a load is in flight; startRefresh returns early while it is set, and runCombine
     * or clearPending resets it.
     */
    private volatile boolean pending = false;

    /**
     * Becomes true after the first data combine, so the banner and noticeboard display reports are
     * sent only on that first pass.
     */
    private boolean combined;

    @NonNull
    private final List<GameAdInfo> adList;
    @NonNull
    private final List<GameAdInfo> bannerAdList;
    @NonNull
    private final List<GameReferenceInfo> referenceList;
    private final GameListRefreshListener listRefreshListener = new GameListRefreshListener();
    /**
     * Handshake flag between runCombine and the game-list listener during a full refresh:
     * startRefresh clears it, the first side to finish sets it, and the second side finds it set
     * and posts.
     */
    private volatile boolean refreshDataPrepared = false;
    /**
     * Replaced on each startRefresh; addGameAdInfo dereferences it directly, so it must not be
     * called before the first startRefresh.
     */
    private CountDownLatch latch;
    private final Object dataLock = new Object();
    private final Object refreshLock = new Object();

    private static final String LOG_TAG = "Nimbus";
    private static final String LOG_MODULE = "CombineDataManager";
    /**
     * runCombine waits for three countDown calls, which come from ReferenceListenerImpl (once per
     * download outcome) and addGameAdInfo (once per call).
     */
    private static final int LATCH_COUNT = 3;
    /**
     * Delay before banner show events are reported after a combine.
     */
    private static final int COMBINE_DELAY_MS = 1000 ;

    /**
     * Copies downloaded references into the shared list and counts the latch down exactly once per
     * outcome. A null list or a failure still releases runCombine and keeps the previous
     * references.
     */
    private static class ReferenceListenerImpl implements ReferenceListener {

        @NonNull
        private final CountDownLatch latch;

        @NonNull
        private final List<GameReferenceInfo> referenceList;

        public ReferenceListenerImpl(@NonNull CountDownLatch latch, @NonNull List<GameReferenceInfo> referenceList) {
            this.latch = latch;
            this.referenceList = referenceList;
        }

        @Override
        public void onDownloadSuccess(@Nullable List<GameReferenceInfo> list) {
            if (list == null) {
                latch.countDown();
                SdkLog.logDebug(
                        "[%s][%s] - ReferenceListener onDownloadSuccess list == null countDownLatch:%s",
                        LOG_TAG, LOG_MODULE, latch.getCount());
                return;
            }

            referenceList.clear();
            referenceList.addAll(list);
            latch.countDown();
            SdkLog.logDebug(
                    "[%s][%s] - ReferenceListener onDownloadSuccess countDownLatch:%s",
                    LOG_TAG, LOG_MODULE, latch.getCount());
        }

        @Override
        public void onDownloadFailed() {
            latch.countDown();
            SdkLog.logDebug("[%s][%s] - ReferenceListener onDownloadFailed countDownLatch:%s",
                    LOG_TAG, LOG_MODULE, latch.getCount());
        }
    }

    /**
     * Each list is a synchronized view, so a single call such as clear or addAll on one list runs
     * atomically.
     */
    public CombineDataManager() {
        adList = Collections.synchronizedList(new ArrayList<GameAdInfo>());
        bannerAdList = Collections.synchronizedList(new ArrayList<GameAdInfo>());
        referenceList = Collections.synchronizedList(new ArrayList<GameReferenceInfo>());
    }

    /**
     * Drops null ads, ads not visible to the user group and invalid ads. For each reference it
     * then appends every ad whose id is in getAdIds to the reference's ad config list, creating
     * that list if it is missing. It also picks one proclamation by channel: on a Huawei channel
     * the ad matching the Huawei id, on a Google channel the ad matching the Google id, otherwise
     * the ad matching the plain id. Later matches overwrite earlier ones.
     */
    private void combineAdsWithReferences(@NonNull List<GameAdInfo> adInfoList, @NonNull List<GameReferenceInfo> referenceList) {
        List<GameAdInfo> preCombinedAdList = new ArrayList<>(adInfoList.size());
        /* 把不符合条件的广告筛掉（过期广告、仅“新用户”可见的广告对“老用户”而言） */
        int newUser = UserAuthManager.getUserGroup();
        for (GameAdInfo ad : adInfoList) {
            if (ad == null) {
                continue;
            }
            if (AdJumper.isVisibleTo(ad, newUser) && AdJumper.isValid(ad)) {
                preCombinedAdList.add(ad);
            }
        }
        boolean isHuawei = RegionUtils.isHuaweiChannel();
        boolean isGoogle = RegionUtils.isGoogleChannel();

        for (GameReferenceInfo referenceInfo : referenceList) {
            if (referenceInfo == null)
                continue;

            List<String> adIdList = referenceInfo.getAdIds();
            String adId = referenceInfo.getProclamationId();
            String huaweiId = referenceInfo.getHuaweiProclamationId();
            String googleId = referenceInfo.getGoogleProclamationId();
            List<GameAdInfo> adConfigList = referenceInfo.getAdConfigList();
            if (adConfigList == null) {
                adConfigList = new ArrayList<>();
                referenceInfo.setAdConfigList(adConfigList);
            }

            for (GameAdInfo ad : preCombinedAdList) {
                String gameAdId = ad.getAdId();
                if (adIdList != null && adIdList.contains(gameAdId)) {
                    adConfigList.add(ad);
                }
                // For example, on a Google channel with googleId "g1", an ad with id "g1" becomes
                // the Google proclamation, and the plain id is never checked because the last
                // branch needs neither channel.
                if (huaweiId != null && isHuawei && StringUtils2.isEqual(huaweiId, gameAdId)) {
                    referenceInfo.setHuaweiProclamation(ad);
                } else if (googleId != null && isGoogle && StringUtils2.isEqual(googleId, gameAdId)) {
                    referenceInfo.setGoogleProclamation(ad);
                } else if (!isHuawei && !isGoogle && StringUtils2.isEqual(adId, gameAdId)) {
                    referenceInfo.setProclamation(ad);
                }
            }
        }
    }

    /**
     * Double-checked locking on a volatile field creates the shared instance lazily, once.
     */
    public static CombineDataManager getInstance() {
        if (instance == null) {
            synchronized (CombineDataManager.class) {
                if (instance == null) {
                    instance = new CombineDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Counts game-list callbacks of either kind. On every second callback it runs the refreshLock
     * handshake through publishCombined and restarts the count. Both methods lock the listener, so
     * concurrent callbacks are each counted once.
     */
    private class GameListRefreshListener implements GameIconInfoManager.GameListObserver {

        private volatile int count = 0;
        // 2个ListRefresh回调计数达到本数值时, 即认为刷新工作已完毕.
        private static final int REFRESH_THRESHOLD = 2;

        @Override
        public void onRefreshed() {
            synchronized (this) {
                count += 1;
                SdkLog.logDebug("[%s] - onHotGameListRefresh count:%s", LOG_TAG, LOG_MODULE, count);
                if (count >= REFRESH_THRESHOLD) {
                    publishCombined(CombineDataManager.this);
                    count = 0;
                }
            }
        }

        @Override
        public void onListChanged() {
            synchronized (this) {
                count += 1;
                SdkLog.logDebug("[%s][%s] - onGameListRefresh count:%s", LOG_TAG, LOG_MODULE, count);
                if (count >= REFRESH_THRESHOLD) {
                    publishCombined(CombineDataManager.this);
                    count = 0;
                }
            }
        }

        @Override
        public void onGameRemoved(@NonNull GameIconInfo gameIconInfo) {
            // do nothing
        }
    }

    public interface ReferenceListener {

        void onDownloadSuccess(@Nullable List<GameReferenceInfo> list);

        void onDownloadFailed();
    }

    public interface CombineObserver {

        void onAdsCombined(@NonNull List<GameIconInfo> gameIconInfos);
    }

    static void publishCombined(CombineDataManager manager) {
        manager.publishCombinedLocked();
    }

    private Runnable combineTask = this::runCombine;

    /**
     * Combining and posting happen in finally, so an interrupted wait still combines whatever data
     * has arrived. With no references nothing is posted, but the flags are still reset so the next
     * startRefresh is not blocked.
     */
    private void runCombine() {
        try {
            SdkLog.logDebug("[%s][%s] - combineRunnable await begin", LOG_TAG, LOG_MODULE);
            latch.await();
            SdkLog.logDebug("[%s][%s] - combineRunnable await end", LOG_TAG, LOG_MODULE);
        } catch (InterruptedException e) {
            SdkLog.logException(
                    e, "[%s][%s] - count down latch await error",
                    LOG_TAG, LOG_MODULE);
        } finally {
            SdkLog.logDebug(
                    "[%s][%s] - combineRunnable isRefresh:%s, isRefreshDataPrepared:%s, referenceList.size(): %s",
                    LOG_TAG, LOG_MODULE, refreshing, refreshDataPrepared, referenceList.size());
            if (referenceList.size() > 0) {
                // Plain ads come first and banner ads after them, so within the reference loop a
                // banner ad overrides a plain ad that matches the same proclamation id.
                List<GameAdInfo> combinedAdList = new ArrayList<>(adList);
                combinedAdList.addAll(bannerAdList);
                try {
                    combineAdsWithReferences(combinedAdList, referenceList);
                } catch (RuntimeException e) {
                    SdkLog.logException(e, "[%s] - combineData error", LOG_MODULE);
                }
                // During a full refresh this posts only if the game-list listener has already set
                // refreshDataPrepared; otherwise it sets the flag and leaves the posting to the
                // listener.
                if (refreshing) {
                    synchronized (refreshLock) {
                        if (refreshDataPrepared) {
                            postResult(combineCurrentGames(referenceList, true));
                        }
                        refreshDataPrepared = true;
                    }
                } else {
                    postResult(combineCurrentGames(referenceList, true));
                }

            }
            refreshing = false;
            pending = false;
            // Left true after every run, so later game-list callbacks post straight away.
            refreshDataPrepared = true;
        }
    }

    /**
     * Calls each observer from a copied list and returns quietly when that copy is null.
     */
    private void dispatchAds(List ads) {
        List<CombineObserver> list = cloneAllObservers();
        if (list == null) {
            return;
        }
        for (CombineObserver observer : list) {
            observer.onAdsCombined(ads);
        }
    }

    private void showBannerAds(List ads, GameIconInfo game) {
        for (Object object : ads) {
            reportBannerShow((GameAdInfo) object, game);
        }
    }

    /**
     * Every observer callback is delivered on the main thread through this post.
     */
    private void postResult(@NonNull List<GameIconInfo> list) {
        MainThreadHandler.getInstance().post(() -> dispatchAds(list));
    }

    /**
     * Game-list side of the handshake: posts the combined games only if runCombine has already
     * prepared the data; otherwise it marks the data prepared so runCombine posts. It combines
     * with isData false, so no display reports are sent.
     */
    private void publishCombinedLocked() {
        synchronized (refreshLock) {
            if (refreshDataPrepared) {
                postResult(combineReferences(referenceList));
            }
            refreshDataPrepared = true;
        }
    }

    private void reportBannerShow(GameAdInfo adInfo, GameIconInfo gameIconInfo) {
        if (adInfo == null || gameIconInfo == null) {
            return;
        }
        SensorsStatistic.trackEventWhenReady(
                "app_banner_show",
                "banner_name", "home_game_banner",
                "game_name", gameIconInfo.getGameName(),
                "banner_desc", adInfo.getAdName());
    }

    private void scheduleBannerShow(@NonNull List<GameAdInfo> adInfoList, @NonNull GameIconInfo gameIconInfo) {
        MainThreadHandler.getInstance().postDelayed(
                () -> showBannerAds(adInfoList, gameIconInfo), COMBINE_DELAY_MS);
    }

    private void reportNoticeboardDisplay(GameAdInfo adInfo, GameIconInfo gameIconInfo) {
        if (adInfo == null || gameIconInfo == null) {
            return;
        }
        Context context = AppMain.getContext();
        HashMap<String, String> params = UmengStatistic.getAccelerationParams();
        params.put("ad_name", adInfo.getAdName());
        params.put("short_id", UserAuthManager.getShortId());
        params.put("game_name", gameIconInfo.getGameName());
        UmengStatistic.sendEventWithMap(context, "noticeboard_ads_display", params);
    }

    /**
     * After the delay, reports a banner show for each ad in the reference's ad config list. It
     * also reports a noticeboard display for the proclamation chosen by channel, as applyReference
     * does. A null list or a null proclamation skips that report.
     */
    private void showProclamation(@NonNull GameReferenceInfo game, @NonNull GameIconInfo gameIconInfo) {
        final List<GameAdInfo> bannerAdInfoList = game.getAdConfigList();
        if (bannerAdInfoList != null) {
            // 发现广告后1秒展示广告
            scheduleBannerShow(bannerAdInfoList, gameIconInfo);
        }
        GameAdInfo proclamation = game.getProclamation();
        if (RegionUtils.isHuaweiChannel()) {
            proclamation = game.getHuaweiProclamation();
        } else if (RegionUtils.isGoogleChannel()) {
            proclamation = game.getGoogleProclamation();
        }
        // 游戏公告
        if (proclamation != null) {
            reportNoticeboardDisplay(proclamation, gameIconInfo);
        }
    }

    /**
     * Tag 0 replaces the ad list and tag 1 replaces the banner ad list. A null list keeps the old
     * contents, and any other tag changes nothing. Every call counts the latch down once, so
     * addGameAdInfo(null, 1) still releases one count.
     */
    public void addGameAdInfo(@Nullable List<GameAdInfo> adInfoList, int tag) {
        switch (tag) {
            case 0:
                if (adInfoList != null) {
                    adList.clear();
                    adList.addAll(adInfoList);
                }
                break;
            case 1:
                if (adInfoList != null) {
                    bannerAdList.clear();
                    bannerAdList.addAll(adInfoList);
                }
                break;
            default:
                break;
        }
        latch.countDown();
        SdkLog.logDebug(
                "[%s][%s] - addGameAdInfo success, countDownLatch:%s, type:%s",
                LOG_TAG, LOG_MODULE, latch.getCount(), tag);
    }

    /**
     * Combines without the one-time display reports, because isData is false.
     */
    public List<GameIconInfo> combineReferences(@NonNull List<GameReferenceInfo> referenceList) {
        return combineCurrentGames(referenceList, false);
    }

    /**
     * Matches each non-null game to the first reference with an equal uid and applies that
     * reference to the game objects in place. It returns a new list holding the same games, or the
     * candidate list itself when there are no references. Display reports run only on the first
     * pass with isData set.
     */
    public synchronized List<GameIconInfo> combineGameReference(
            @NonNull List<GameIconInfo> candidate, @NonNull List<GameReferenceInfo> references, boolean isData) {
        if (references.isEmpty()) {
            return candidate;
        }
        List<GameIconInfo> games = new ArrayList<>(candidate);
        List<GameReferenceInfo> referenceList = new ArrayList<>(references);
        for (GameIconInfo game : games) {
            if (game == null) {
                continue;
            }
            String gameUid = game.getGameUid();
            for (GameReferenceInfo referenceInfo : referenceList) {
                if (StringUtils2.isEqual(gameUid, referenceInfo.getUid())) {
                    applyReference(game, referenceInfo);
                    if (!combined && isData) {
                        showProclamation(referenceInfo, game);
                    }
                    break;
                }
            }
        }
        if (isData) {
            combined = true;
        }
        return games;
    }

    /**
     * Reads the current game list from GameIconInfoManager and combines it; synchronized on this
     * instance, like combineGameReference.
     */
    public synchronized List<GameIconInfo> combineCurrentGames(@NonNull List<GameReferenceInfo> referenceList, boolean isData) {
        List<GameIconInfo> games = GameIconInfoManager.getInstance().getGameList();
        return combineGameReference(games, referenceList, isData);
    }

    /**
     * Copies the reference's ad list, proclamation, tips and accel flag onto the game, then
     * reapplies locale names from the game's own server location and labels. On a Huawei or Google
     * channel the channel proclamation replaces the plain one even when it is null.
     */
    public void applyReference(@NonNull GameIconInfo gameIconInfo, @NonNull GameReferenceInfo referenceInfo) {
        // 把广告信息保存到游戏信息中
        gameIconInfo.setAdList(referenceInfo.getAdConfigList());

        GameAdInfo ad = referenceInfo.getProclamation();
        if (RegionUtils.isHuaweiChannel()) {
            ad = referenceInfo.getHuaweiProclamation();
        } else if (RegionUtils.isGoogleChannel()) {
            ad = referenceInfo.getGoogleProclamation();
        }
        gameIconInfo.setAdItem(ad);
        gameIconInfo.setTips(referenceInfo.getTips());
        gameIconInfo.setAllowAccel(referenceInfo.getIsAccel());
        gameIconInfo.applyLocaleNames(
                AppMain.getContext(),
                gameIconInfo.getGameServerLocation(),
                gameIconInfo.getAppLabelCn(),
                gameIconInfo.getAppLabelEn());
    }

    /**
     * Returns the live shared list rather than a copy; ReferenceListenerImpl overwrites this same
     * list.
     */
    @NonNull
    public List<GameReferenceInfo> getReferenceList() {
        return referenceList;
    }

    /**
     * Clears the in-flight flag, so the next startRefresh proceeds even if runCombine has not
     * finished.
     */
    public void clearPending() {
        pending = false;
    }

    /**
     * Ignored while an earlier load is pending. A full refresh also starts the portal,
     * message-config, hot-game and accel-game loads and registers the game-list listener. Both
     * kinds of load then reload the ads against a new latch and queue runCombine.
     */
    public void startRefresh(boolean isRefresh) {
        if (pending) {
            return;
        }
        pending = true;
        this.refreshing = isRefresh;
        Context context = AppMain.getContext();
        if (isRefresh) {
            // Cleared before any load starts, so neither runCombine nor the listener posts until
            // both sides have finished.
            refreshDataPrepared = false;
            // 游戏列表个性化展示
            DisplayGameListManager.getInstance().requestPortalData(context, new DisplayGameListManager.PortalCallback());
            // 游戏内消息配置信息
            GameMessageConfigRequest.load(context, null);
            GameIconInfoManager.getInstance().registerObserver(listRefreshListener);

            // 热门游戏
            HotGamesDownloader.fetch(context);
            DalvolinVpnClient.downloadAccGameList();
        }
        // A new latch is created before the ad loads start, so addGameAdInfo and the reference
        // listener count down this run's latch and not an old one.
        latch = new CountDownLatch(LATCH_COUNT);
        AdDataLoader.loadAds(AppContextHelper.createDownloadRequest(context), new ReferenceListenerImpl(latch, referenceList));
        AdBannerLoader.refresh(AppContextHelper.createDownloadRequest(context));
        AdNoticeLoader.refresh(AppContextHelper.createDownloadRequest(context));
        // runCombine blocks its executor thread until the latch reaches zero.
        ThreadHelper.getExecutor("accel-data-combine").execute(combineTask);
    }
}
