/*
 * Records where a login was started, as a source string mapped to a page number, and queues
 * runnables under that page keyed by job type, so they run only after the user is logged in.
 * setLoginFrom or setLoginPage must be called first: addTodoJob files a job under the recorded
 * page and drops it if none is recorded. handleTodoJobs serves the common login page
 * (PAGE_UNKNOWN), and handleTodoJobsOfPage serves a named page. Both run the jobs and then
 * resetState clears the source, the page and every queued job. All state is static, so every
 * caller shares one pending login.
 */
package cn.valnetia.gamemaster.tools;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.pay.model.Products;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityWebLimitLoading;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.dalvolin.common.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import dalvolin.logging.SdkLog;

/**
 * 与登录相关，但未登录时需要从登录依赖的结果中推出的任务，由该类统一派发。
 */
public class LoginJobDispatcher {

    /**
     * Both tags prefix every logInfo line as "[NovaLoginJob][LoginDispatcher] msg".
     */
    private static final String jobTag = "NovaLoginJob";
    private static final String dispatcherTag = "LoginDispatcher";

    // 任务对象类型
    @IntDef({JOB_FIRST_PAY, JOB_REACTIVATION})
    private @interface JobType {}

    // 登录后执行购买页
    public static final int JOB_FIRST_PAY   = 0;

    // 登录后执行召回页
    public static final int JOB_REACTIVATION   = 1;


    // 登录类型
    public static final String COMMON_LOGIN                 = "common_login";
    /**
     * Login source strings; setLoginFrom resolves each through pageByFrom, and a source missing
     * from the map, such as LINK_ACCEL, resolves to PAGE_UNKNOWN.
     */
    public static final String HOME_AUTO                  = "home_auto";

    public static final String HOME_BOOST_ABROAD      = "home_boost_abroad";

    public static final String LIST_BOOST             = "list_boost";

    public static final String DETAIL_BOOST_ABROAD                  = "detail_boost_abroad";

    public static final String DETAIL_SPACE_BOOST_ABROAD      = "detail_space_boost_abroad";


    public static final String HOME_BOOST_NATION = "home_boost_nation";
    public static final String LIST_BOOST_ABROAD = "list_boost_abroad";

    public static final String LIST_BOOST_NATION       = "list_boost_nation";
    public static final String DETAIL_BOOST_NATION   = "detail_boost_nation";
    public static final String DETAIL_SPACE_BOOST_NATION = "detail_space_boost_nation";

    public static final String GAME_DETAIL_RESERVATION = "gamedetail_reservation";

    public static final String LINK_ACCEL = "link_accel";

    // 登录入口所在页面
    public static final Integer PAGE_HOME   = 0;
    /**
     * Page ids are boxed Integers and are compared with equals or Objects.equals, so comparisons
     * work on value rather than identity.
     */
    public static final Integer PAGE_LIST = 1;
    public static final Integer PAGE_DETAIL = 2;

    // 常用登录页
    public static final Integer PAGE_UNKNOWN = -1;

    /**
     * Source of the pending login; null means none is recorded, which makes isLoginInvalid true
     * and addTodoJob drop its job.
     */
    @Nullable
    private static String loginFrom;

    // 当前登录页面
    @Nullable
    private static Integer loginPage;

    /**
     * Fixed lookup from login source to the page holding the entry point, filled once in the
     * static block.
     */
    @NonNull
    private static final Map<String, Integer> pageByFrom = new HashMap<>();

    // 任务列表
    @NonNull
    private static final Map<Integer, SparseArray<Runnable>> pendingJobs;

    static {
        // COMMON_LOGIN maps to PAGE_UNKNOWN, which is the value isCommonLoginPage tests for, so
        // common-login jobs are served by handleTodoJobs.
        pageByFrom.put(COMMON_LOGIN, PAGE_UNKNOWN);
        pageByFrom.put(HOME_AUTO, PAGE_HOME);
        pageByFrom.put(HOME_BOOST_ABROAD, PAGE_HOME);
        pageByFrom.put(HOME_BOOST_NATION, PAGE_HOME);
        pageByFrom.put(LIST_BOOST, PAGE_LIST);
        pageByFrom.put(LIST_BOOST_ABROAD, PAGE_LIST);
        pageByFrom.put(LIST_BOOST_NATION, PAGE_LIST);
        pageByFrom.put(DETAIL_BOOST_ABROAD, PAGE_DETAIL);
        pageByFrom.put(DETAIL_BOOST_NATION, PAGE_DETAIL);
        pageByFrom.put(DETAIL_SPACE_BOOST_ABROAD, PAGE_DETAIL);
        pageByFrom.put(DETAIL_SPACE_BOOST_NATION, PAGE_DETAIL);
        pageByFrom.put(GAME_DETAIL_RESERVATION, PAGE_DETAIL);
        // Keyed by page id; each value is a SparseArray from job type to the runnable that shows
        // the page.
        pendingJobs = new HashMap<>();
    }

    /**
     * 是否有独占任务
     * @return boolean 存在独占任务返回true，独占任务为购买和召回，不可被添加任务
     */
    public static boolean hasExclusiveJob() {
        // Looks only at the recorded page's set; with no page recorded, HashMap.get(null) finds
        // nothing and the result is false.
        boolean hasExclusiveJob = false;
        SparseArray<Runnable> jobMap = pendingJobs.get(loginPage);
        if (jobMap != null && jobMap.size() != 0) {
            for (int i = 0; i < jobMap.size(); i++) {
                @JobType int key = jobMap.keyAt(i);
                if (isExclusiveJob(key)) {
                    logInfo("check exclusive job:" + key);
                    hasExclusiveJob = true;
                    break;
                }
            }
        }
        return hasExclusiveJob;
    }

    /**
     * 执行并清理对应的登录任务集合
     */
    public static void handleTodoJobs() {
        // Only the common login page is served here; jobs filed under a named page wait for
        // handleTodoJobsOfPage.
        if (!isCommonLoginPage()) {
            logInfo("handle todo jobs: not common login page, return");
            return;
        }
        // When not logged in, the state is left intact so a later call made after login can still
        // run the jobs.
        if (!AccountManager.isLoggedIn()){
            logInfo("handle todo jobs: unlogin, return");
            return;
        }
        SparseArray<Runnable> jobMap = pendingJobs.get(loginPage);
        if (jobMap == null || jobMap.size() == 0) {
            // Both branches reset, so after a logged-in call nothing stays queued, including jobs
            // filed under other pages.
            resetState("handle todo jobs: no jobs, return");
        } else {
            runJobs(jobMap);
            resetState("handle todo jobs, done");
        }
    }

    /**
     * 执行并清理对应的登录任务集合
     */
    public static void handleTodoJobsOfPage(Integer page) {
        logInfo("handle todo jobs of page:" + page + ", record login page:"+ loginPage);
        // Objects.equals also copes with a null loginPage; e.g. recorded page 2 (detail) and page
        // 0 (home) returns here without clearing, so the detail page can still claim its jobs.
        if (!Objects.equals(loginPage, page)) {
            logInfo("handle todo jobs of page:" + page + ", login page mismatch, return");
            return;
        }

        // State is kept when not logged in, for the same reason as in handleTodoJobs.
        if (!AccountManager.isLoggedIn()){
            logInfo("handle todo jobs of page:" + page + ", unlogin, return");
            return;
        }
        SparseArray<Runnable> jobMap = pendingJobs.get(page);
        if (jobMap == null || jobMap.size() == 0) {
            resetState("handle todo jobs of page:" + page + ", no jobs, return");
        } else {
            runJobs(jobMap);
            resetState("handle todo jobs of page:" + page + ", done");
        }
    }

    /**
     * Runs the jobs synchronously on the caller's thread in ascending key order, so JOB_FIRST_PAY
     * (0) comes before JOB_REACTIVATION (1); null entries are skipped.
     */
    private static void runJobs(@NonNull SparseArray<Runnable> jobMap) {
        for (int i = 0; i < jobMap.size(); i++) {
            Runnable runnable = jobMap.valueAt(i);
            if (runnable != null){
                runnable.run();
            }
        }
    }

    /**
     * 是否是常用登录页
     *
     * @return boolean 常用登录页返回true
     */
    public static boolean isCommonLoginPage() {
        // Constant-first equals yields false rather than throwing when no page is recorded.
        return PAGE_UNKNOWN.equals(loginPage);
    }

    /**
     * 判断登录入口是否无效
     *
     * @return boolean 登录类型为空或登录页为空时返回true
     */
    private static boolean isLoginInvalid() {
        // True when no source or no page is recorded; resetState leaves both null, so this holds
        // again after every reset.
        return TextUtils.isEmpty(loginFrom) || loginPage == null;
    }

    /**
     * 判断是否是独占任务
     *
     * @param key 任务对象类型
     * @return boolean 独占任务返回true。 独占任务应该清除并重建其所属页面
     */
    private static boolean isExclusiveJob(@JobType int key) {
        // Both job types defined by JobType count as exclusive.
        return key == JOB_FIRST_PAY || JOB_REACTIVATION == key;
    }

    /**
     * 重置状态
     * @param options 任务日志
     */
    private static void resetState(String options) {
        // Clears every page's jobs, not only the recorded page's.
        loginFrom = null;
        loginPage = null;
        pendingJobs.clear();
        logInfo(options + " and clear");
    }

    private static void logInfo(String msg) {
        SdkLog.logDebug("[%s][%s] %s", jobTag, dispatcherTag, msg);
    }

    /**
     * 设置登录类型
     *
     * @param loginType  登录类型
     * @param ignoreElse 登录类型可忽略为空
     */
    public static void setLoginFrom(@Nullable String loginType, boolean ignoreElse) {
        // An empty source with ignoreElse keeps whatever was recorded before. Otherwise it falls
        // back to COMMON_LOGIN, which maps to PAGE_UNKNOWN.
        if (TextUtils.isEmpty(loginType)) {
            if (ignoreElse) {
                logInfo("login from ignore, cur:[" + loginFrom + ":" + loginPage + "]");
                return;
            }
            loginFrom = COMMON_LOGIN;
        } else {
            loginFrom = loginType;
        }
        Integer page = pageByFrom.get(loginFrom);
        // E.g. "list_boost_nation" gives PAGE_LIST (1), while an unmapped source gives
        // PAGE_UNKNOWN (-1).
        loginPage = page == null ? PAGE_UNKNOWN : page;
        logInfo("login from :[" + loginFrom + "] of page:"+loginPage);
    }

    /**
     * 设置对应登录页
     *
     * @param page 登录页
     */
    public static void setLoginPage(int page) {
        // The source is set to COMMON_LOGIN only so isLoginInvalid is false; the page comes from
        // the caller, so the jobs go to handleTodoJobsOfPage unless page is -1.
        loginFrom = COMMON_LOGIN;
        loginPage = page;
        logInfo("login from page:" + loginPage);
    }

    /**
     * Requires a recorded source and page; otherwise it resets all state and the job is lost.
     */
    public static void addTodoJob(@JobType int job) {
        logInfo("set todo job :" + job + " to page:"+loginPage);

        if (isLoginInvalid()) {
            resetState("set job, but invalid login from, return");
            return;
        }

        SparseArray<Runnable> jobs = pendingJobs.get(loginPage);
        // 购买、召回任务不能和其他任务混在一起刷新任务页。
        if (isExclusiveJob(job)) {
            // An exclusive job gets a fresh set, so the put below replaces any jobs already filed
            // under this page.
            logInfo("set todo job :" + job + " is exclusive job");
            jobs = new SparseArray<>();
        } else if (jobs == null) {
            jobs = new SparseArray<>();
        } else if (hasExclusiveJob()) {
            logInfo("set todo job :" + job + ", exclusive job is exist, return");
            return;
        }

        // A value matching neither type adds no runnable, yet the set is still stored under the
        // page.
        if (job == JOB_FIRST_PAY) {
            jobs.put(JOB_FIRST_PAY, LoginJobDispatcher::showFirstPayPage);
        }else if (job == JOB_REACTIVATION) {
            jobs.put(JOB_REACTIVATION, LoginJobDispatcher::showReactivationPage);
        }
        pendingJobs.put(loginPage, jobs);
    }


    /**
     * Opens the first-pay web page only when acceleration is enabled, the user is logged in,
     * VipTimeCheckUtils reports expiry against Products.getFreeAccelTime(), the popup is not yet
     * flagged as shown for this user id, and a current activity exists; any failed check returns
     * silently.
     */
    public static void showFirstPayPage() {
        if (!AccelManager.getInstance().isEnabled()) {
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        if (!VipTimeCheckUtils.isVipExpiredWithMillis(Products.getFreeAccelTime())) {
            return;
        }
        AppSettings appSettings = AppSettings.getInstance();
        if (appSettings.isFirstPayPopupShown(AccountManager.getInstance().getLocalUserInfo().getUserId())) {
            return;
        }

        Activity activity = ActivityBase.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The URL is the WebUrls base followed by a fixed hash route; the third argument passed to
        // start is a fixed label string.
        String url = String.format("%s/app_information/#/newbuyershow", WebUrls.getBaseUrl());
        ActivityWebLimitLoading.start(activity, url, "homePageFirstPay");
    }
    /**
     * Needs only a login and a current activity, unlike showFirstPayPage.
     */
    private static void showReactivationPage() {
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        Activity activity = ActivityBase.getCurrentActivity();
        if (activity == null) {
            return;
        }
        String url = String.format("%s/app_information/#/reactivationshow", WebUrls.getBaseUrl());
        ActivityWebLimitLoading.start(activity, url, "returningTrail");
        // The shown time is written only after the page was started, so an exit for a missing
        // activity records nothing.
        AppSettings.getInstance().setReactivationShownTime(TimeUtils.currentTime());
    }

}
