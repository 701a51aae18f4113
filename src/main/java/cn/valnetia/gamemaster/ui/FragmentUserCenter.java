/*
 * Drives a user-center screen: it inflates the layout, routes every entry's click through one
 * shared ClickHandler that switches on the view id, and keeps the user info, small-game,
 * bookstore, credit and ad-icon entries up to date. onAttach stores a weak activity reference.
 * onCreateView binds the views and registers the session listener and red-point controller, which
 * onDestroy removes again. onStart and refreshAll bind user info and run one-time pay setup, while
 * onResume and setUserVisibleHint refresh the entries and may show the ad prompt. Pull-to-refresh
 * requests VIP info, and RefreshCallback writes refreshResult and serverErrorCode back before
 * onRefreshResult reports them and resets them. A cd-key dialog sends codes through
 * ExchangeService, and ExchangeCallback turns each HTTP result code into a toast.
 */
package cn.valnetia.gamemaster.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ad.AdConfigInfo;
import cn.valnetia.gamemaster.ad.AdConfigManager;
import cn.valnetia.gamemaster.ad.AdDrawableLoader;
import cn.valnetia.gamemaster.ad.AdIconLoader;
import cn.valnetia.gamemaster.ad.AdImageInfo;
import cn.valnetia.gamemaster.ad.AdNotifier;
import cn.valnetia.gamemaster.ad.AdPreloader;
import cn.valnetia.gamemaster.ad.AdReporter;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.PriorityTask;
import cn.valnetia.gamemaster.data.TaskPriority;
import cn.valnetia.gamemaster.data.TaskScheduler;
import cn.valnetia.gamemaster.data.UserInfo;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.data.VipInfo;
import cn.valnetia.gamemaster.dialog.AdDialog;
import cn.valnetia.gamemaster.dialog.VipResultWattiingMode;
import cn.valnetia.gamemaster.net.request.BaseRequestCallback;
import cn.valnetia.gamemaster.net.request.HttpResponse;
import cn.valnetia.gamemaster.pay.center.PayCenter;
import cn.valnetia.gamemaster.pay.identify.PayIdentifyManager;
import cn.valnetia.gamemaster.permission.PermissionCallback;
import cn.valnetia.gamemaster.permission.PermissionChecker;
import cn.valnetia.gamemaster.service.ExchangeService;
import cn.valnetia.gamemaster.smallgame.SmallGameLauncher;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.AccelerationManager;
import cn.valnetia.gamemaster.tools.TimeUtils;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeCenter;
import cn.valnetia.gamemaster.ui.pullrefresh.PtrDalvolinFrameLayout;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityTaskCenter;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.user.UserInfoRefresher;
import cn.valnetia.gamemaster.ui.view.UserInfoView;
import cn.valnetia.gamemaster.ui.view.Web;

import com.dalvolin.common.utils.SessionCounter;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUserCenter extends Fragment {

    /**
     * Written by refreshRedPoints and read on a small-game click, both for the "new" statistics
     * label and for SmallGameLauncher.open.
     */
    private boolean hasNewSmallGame; //标识是否有新的小游戏更新
    /**
     * setUserVisibleHint can be called before onCreateView, so it checks this flag before it
     * touches any view field.
     */
    private boolean viewCreated;

    /**
     * Created in onAttach from getActivity(), so it is null before the first attach. It holds the
     * activity weakly, and callers must handle get() returning null.
     */
    private WeakReference<Activity> activityRef;
    private View rootView;

    private PtrDalvolinFrameLayout refreshLayout;
    private UserInfoView userInfoView;

    /**
     * Replaced on every showRedemptionDialog call; onDestroy dismisses only the most recent
     * instance.
     */
    private Dialog redemptionDialog;

    private ImageView creditGiftsIcon;
    private ImageView messageButton;
    private View tuiaButton;
    private TextView tuiaTextView;
    /**
     * Filled by loadTuiaAd from the ad config. When it is empty, refreshRedPoints shows the
     * user_center_h5_games string instead.
     */
    private String tuiaTitle;
    private ImageView redPointImage;
    private ImageView remindImage;
    private View bookstoreLayout;
    private TextView bookstoreTextView;
    private ImageView bookstoreRedPoint;

    /**
     * Set once the first-time small-game red point has been shown. After that, shouldShowRedPoint
     * returns false for the rest of this fragment instance.
     */
    private boolean redPointShown;

    /**
     * Static, so the value is shared by every instance in the process. loadBookstoreAd fills it
     * only while it is empty, so a later config title never replaces it.
     */
    private static String bookstoreTitle;

    /**
     * First snapshotted in initAdIcon, then replaced on each loadTuiaAd / loadBookstoreAd call.
     */
    AdConfigInfo tuiaAdInfo;
    AdConfigInfo bookstoreAdInfo;

    /**
     * -1 means no pending result. RefreshCallback sets it just before calling onRefreshResult,
     * which resets it to -1 afterwards.
     */
    private int refreshResult = -1; // 0 success; 1 client error; 2 server error
    private int serverErrorCode; // used only when refreshResult == 2

    private View jakiroButton;
    /**
     * A single listener instance for every clickable view; it dispatches on v.getId().
     */
    private final ClickHandler clickListener = new ClickHandler();

    /**
     * Passed to Activity.startActivityForResult, so the result goes to the host activity's
     * onActivityResult, not to this fragment's.
     */
    private static final int REQUEST_CODE_DUAL_PATH = 111;

    /**
     * The click is ignored unless the fragment is attached and the bookstore config has both a URL
     * and a title. The entry is only shown by refreshBookstoreEntry when that config is in time
     * and showable.
     */
    private void openBookstore() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (bookstoreAdInfo == null || TextUtils.isEmpty(bookstoreAdInfo.getUrl())
                || TextUtils.isEmpty(bookstoreAdInfo.getTitle())) {
            return;
        }
        Map<String, String> map = new HashMap<>(2);
        // Read before markBookstoreClicked, so the first click reports "redPoint" and every later
        // click reports "normal". Marking the click lets the next refreshBookstoreEntry hide the
        // red point.
        map.put("tabStatus", ConfigManager.getInstance().isBookstoreHasClicked() ? "normal" : "redPoint");
        Statistic.addEventWithParams(activity.getApplicationContext(), Statistic.Event.USERCENTER_BOOKSTORE_CLICK, map);
        ConfigManager.getInstance().markBookstoreClicked();
        ActivityWeb.startWebPageForResult(activity, bookstoreAdInfo.getUrl(), ActivityWeb.class, bookstoreAdInfo.getTitle(), 0, true, false);
    }

    /**
     * The label follows a fixed priority: "new" while a new-game reminder is active, then "point"
     * while the entry was never clicked, otherwise "no".
     */
    private void reportSmallGameClick(Context context) {
        Map<String, String> map = new HashMap<>(1);
        String label;
        if (hasNewSmallGame) {
            label = "new";
        } else if (!ConfigManager.getInstance().isSmallGameClicked()) {
            label = "point";
        } else {
            label = "no";
        }
        map.put("labelState", label);
        Statistic.addEventWithParams(context, Statistic.Event.EVENT_SMALLGAME_CLICK, map);
    }

    /**
     * Asks for external storage read and write together. The cleanup screen opens only on a grant;
     * a denial shows the permission guide instead.
     */
    private void openCleanup(final Activity activity) {
        if (UiUtils.isActivityInvalid(activity)) {
            return;
        }
        Statistic.addEvent(activity.getApplicationContext(), Statistic.Event.OTHERS_CLEANUP_CLICK);
        PermissionChecker.getInstance().requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionCallback() {
            @Override
            public void onGranted() {
                UiUtils.startActivity(activity, ActivityClean.class);
            }

            @Override
            public void onDenied(String s) {
                PermissionChecker.showPermissionGuide(activity, true);
            }
        });
    }

    /**
     * The scan is blocked only when all three hold: camera checking is enabled in config, the
     * permission is missing, and the camera check fails. For example, with checking enabled and
     * permission already granted, it goes straight to startDualPath.
     */
    private void onScanClick() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // 判断权限
        if (ConfigManager.getInstance().isCameraCheckEnabled()
                && !PermissionChecker.hasCameraPermission(activity.getApplicationContext())
                && !PermissionChecker.checkCameraAvailable(activity)) {
            Statistic.addEventWithLabel(activity.getApplicationContext(),
                    Statistic.Event.PAGE_PC_DUALLINK_SCAN_UNAVAILABLE, "cam");
            UiUtils.showToast(R.string.toast_no_camera_permission);
        } else {
            startDualPath();
        }
    }

    /**
     * Mode extra is 1 while acceleration is running and 2 otherwise. The jakiro button reaches
     * this method directly, without the camera checks done by onScanClick.
     */
    private void startDualPath() {
        Activity activity = activityRef.get();
        if (UiUtils.isActivityInvalid(activity)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityDualPath.class);
        intent.putExtra("activity_dual_path_mode", AccelerationManager.isAccelerating() ? 1 : 2);
        activity.startActivityForResult(intent, REQUEST_CODE_DUAL_PATH);
    }

    /**
     * Logged-in users get the redemption dialog; everyone else gets the login dialog with the
     * need-login message.
     */
    private void onCdKeyClick() {
        if (AccountManager.isLoggedIn()) {
            showRedemptionDialog();
        } else {
            UiUtils.showLoginDialog(activityRef.get(), activityRef.get().getString(R.string.goods_exchange_need_login), null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityRef = new WeakReference<>(getActivity());
    }

    /**
     * Only request code 100 triggers a VIP refresh; REQUEST_CODE_DUAL_PATH results are not handled
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            refreshVipInfo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_user_center, container, false);
        initViews();
        // Set only after initViews has finished, so code that checks viewCreated always sees bound
        // view fields.
        viewCreated = true;

        return rootView;
    }

    /**
     * Must run after rootView is inflated and after onAttach, because it passes activityRef.get()
     * to the red-point controller. The session listener added here stays registered until
     * onDestroy, not onDestroyView.
     */
    public void initViews() {
        userInfoView = rootView.findViewById(R.id.view_user_info);
        messageButton = rootView.findViewById(R.id.button_message);
        tuiaButton = rootView.findViewById(R.id.button_tuia);
        tuiaTextView = rootView.findViewById(R.id.text_tuia);
        redPointImage = rootView.findViewById(R.id.image_red_point);
        remindImage = rootView.findViewById(R.id.image_remind);

        bookstoreLayout = rootView.findViewById(R.id.layout_bookstore);
        bookstoreTextView = rootView.findViewById(R.id.text_bookstore);
        bookstoreRedPoint = rootView.findViewById(R.id.image_bookstore_red_point);
        bookstoreLayout.setOnClickListener(clickListener);

        jakiroButton = rootView.findViewById(R.id.button_jakiro);
        jakiroButton.setOnClickListener(clickListener);

        refreshLayout = rootView.findViewById(R.id.swipeRefresher);
        // The user must pull 0.8 times the header height before a release starts a refresh.
        refreshLayout.setRatioOfHeaderHeightToRefresh(0.8f);
        setupRefresh();
        initAdIcon();
        rootView.findViewById(R.id.layout_user_center_credit_gifts).setOnClickListener(clickListener);
        rootView.findViewById(R.id.layout_user_center_task).setOnClickListener(clickListener);
        rootView.findViewById(R.id.layout_user_center_cd_key).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_message).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_scan).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_share_us).setOnClickListener(clickListener);
        creditGiftsIcon = rootView.findViewById(R.id.user_center_credit_gifts_icon);
        tuiaButton.setOnClickListener(clickListener);
        View button_clean_memory = rootView.findViewById(R.id.button_clean_memory);
        // The memory-cleanup entry is hidden whenever UiUtils.isHuaweiChannel() is true, and
        // visible otherwise.
        button_clean_memory.setVisibility(UiUtils.isHuaweiChannel() ? View.GONE : View.VISIBLE);
        button_clean_memory.setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_custom_settings).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_frequently_asked_question).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_online_service).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_about_us).setOnClickListener(clickListener);
        redPointController.attach(activityRef.get());
        UserSession.getInstance().addListener(sessionListener);
        // Sets the correct credit-gifts icon state at creation; the credit click handler calls it
        // again after marking the gifts read.
        refreshCreditGiftsIcon();
    }

    /**
     * Changes both the drawable and the icon view's id to reflect the read state. Clicks are
     * unaffected, because the listener sits on the surrounding layout, not on this icon.
     */
    private void refreshCreditGiftsIcon() {
        if (ConfigManager.getInstance().isCreditGiftsRead()) {
            creditGiftsIcon.setImageResource(R.drawable.user_center_credit_gifts_icon);
            creditGiftsIcon.setId(R.id.credit_gifts_normal);
        } else {
            creditGiftsIcon.setImageResource(R.drawable.user_center_credit_gifts_icon_unread);
            creditGiftsIcon.setId(R.id.credit_gifts_red_point);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Both pay initializers are guarded by static flags, so each runs at most once per
        // process. User info, by contrast, is re-bound on every start.
        initPayIdentify();
        initPayCenter(new WeakReference<Fragment>(this));
        refreshUserInfo();
    }

    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is started only while the fragment is the visible page. setUserVisibleHint
        // covers the visibility changes that happen between resumes.
        if (getUserVisibleHint()) {
            MobclickAgent.onPageStart("UserCenter");
        }

        refreshRedPoints();
        redPointController.refreshMessageRedPoint(messageButton);

        // The ad prompt check runs only on the first resume of this instance. Later opportunities
        // come from setUserVisibleHint(true).
        if (firstResume) {
            showPromptIfNeeded();
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            MobclickAgent.onPageEnd("UserCenter");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad dialog, redemption dialog, red-point controller and session listener are all
        // released here, mirroring what initViews and showAdDialog set up.
        dismissAdDialog();
        adDialog = null;
        if (redemptionDialog != null) {
            redemptionDialog.dismiss();
        }
        redPointController.detach();
        UserSession.getInstance().removeListener(sessionListener);
    }

    /**
     * Repeats the onStart sequence so the host can force a refresh without a lifecycle change.
     */
    void refreshAll() {
        initPayIdentify();
        initPayCenter(new WeakReference<Fragment>(this));
        refreshUserInfo();
    }

    /**
     * Picks the view state from the login flag. A logged-in user whose session has no UserInfo
     * still ends up in the logged-out view, through bindUserInfo.
     */
    private void refreshUserInfo() {
        if (AccountManager.isLoggedIn()) {
            loadLoggedInUserInfo();
        } else {
            showLoggedOutInfo();
        }
    }

    private void loadLoggedInUserInfo() {
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        bindUserInfo(userInfo);
    }

    private void bindUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            userInfoView.setUserInfo(userInfo);
        } else {
            showLoggedOutInfo();
        }
    }

    private void showLoggedOutInfo() {
        userInfoView.setUserUnLogin(activityRef.get());
    }

    /**
     * Score and user-info changes are pushed straight into the view. A VIP change instead re-runs
     * refreshUserInfo, which re-reads the session.
     */
    private final UserSession.SessionListener sessionListener = new UserSession.SessionListener() {

        @Override
        public void onScoreChanged(int score) {
            userInfoView.setScore(score);
        }

        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            userInfoView.setUserInfo(userInfo);
        }

        @Override
        public void onVipInfoChanged(VipInfo vipInfo) {
            refreshUserInfo();
        }
    };

    /**
     * reportSmallGameShow must run before tuiaButton's visibility is updated, because it compares
     * the old visibility against the new one.
     */
    private void refreshRedPoints() {
        boolean isTuiaVisible = isTuiaVisible();
        reportSmallGameShow(isTuiaVisible);
        tuiaButton.setVisibility(isTuiaVisible ? View.VISIBLE : View.GONE);
        tuiaTextView.setText(TextUtils.isEmpty(tuiaTitle)
                ? UiUtils.getString(getContext(), R.string.user_center_h5_games)
                : tuiaTitle);

        // Three states. Never clicked shows the red point. Clicked and shouldShowRedPoint() shows
        // the remind image and marks a new game. Otherwise both markers are hidden and the
        // new-game flag is cleared.
        if (!ConfigManager.getInstance().isSmallGameClicked()) {
            redPointShown = true;
            redPointImage.setVisibility(View.VISIBLE);
            hasNewSmallGame = false;
        } else if (shouldShowRedPoint()) {
            hasNewSmallGame = true;
            redPointImage.setVisibility(View.GONE);
            remindImage.setVisibility(View.VISIBLE);
        } else {
            hasNewSmallGame = false;
            remindImage.setVisibility(View.GONE);
            redPointImage.setVisibility(View.GONE);
        }

        refreshBookstoreEntry();
    }

    /**
     * The red point follows only the clicked flag, independent of whether the entry itself is
     * visible.
     */
    private void refreshBookstoreEntry() {
        boolean bookstoreVisible = loadBookstoreAd();
        bookstoreLayout.setVisibility(bookstoreVisible ? View.VISIBLE : View.GONE);
        if (bookstoreVisible) {
            // Uses the static title when it is set, falling back to the default string resource.
            bookstoreTextView.setText(TextUtils.isEmpty(bookstoreTitle)
                    ? defaultBookstoreTitle()
                    : bookstoreTitle);
        }
        bookstoreRedPoint.setVisibility(ConfigManager.getInstance().isBookstoreHasClicked() ? View.GONE : View.VISIBLE);
    }

    /**
     * Reports only on a GONE-to-visible transition, so repeated refreshes while the button stays
     * visible add no further show events.
     */
    private void reportSmallGameShow(boolean isTuiaVisible) {
        if (tuiaButton.getVisibility() == View.GONE && isTuiaVisible) {
            Statistic.addEvent(getContext(), Statistic.Event.EVENT_SMALLGAME_SHOW);
        }
    }

    /**
     * Static flags: once set, they survive fragment recreation for the life of the process.
     */
    private static boolean payIdentifyDone;
    private static boolean payCenterInitialized;

    /**
     * Runs only on the channel where UiUtils.isHuaweiChannel() is true, once, for a logged-in user
     * with a live fragment. The weak reference itself is handed to PayCenter.
     */
    private void initPayCenter(WeakReference<Fragment> fragmentRef) {
        Fragment fragment = fragmentRef.get();
        if (UiUtils.isHuaweiChannel() && !payCenterInitialized && AccountManager.isLoggedIn() && fragment != null) {
            PayCenter.getInstance().init(fragmentRef);
            payCenterInitialized = true;
        }
    }

    /**
     * Starts pay identification once, and only when the feature is enabled, the user is logged in
     * and an identity token exists.
     */
    private void initPayIdentify() {
        if (PayIdentifyManager.isEnabled() && !payIdentifyDone && AccountManager.isLoggedIn() &&
                !TextUtils.isEmpty(Identify.getIdentityToken())) {
            PayIdentifyManager.getInstance().start(null);
            payIdentifyDone = true;
        }
    }

    /**
     * Returns false without reading config when tuia is disabled. Otherwise it delegates to
     * loadTuiaAd, which also updates fields as a side effect.
     */
    public boolean isTuiaVisible() {
        if (UiUtils.isTuiaEnabled()) {
            return loadTuiaAd();
        }
        return false;
    }

    /**
     * tuiaTitle is updated even when the config is out of time or not showable. The return value
     * alone decides visibility.
     */
    boolean loadTuiaAd() {
        tuiaAdInfo = AdConfigManager.getTuiaConfig();
        if (tuiaAdInfo == null) {
            return false;
        }
        tuiaTitle = tuiaAdInfo.getTitle();
        return AdReporter.isConfigInTime(tuiaAdInfo) && AdReporter.isConfigShowable(tuiaAdInfo);
    }

    /**
     * Reloads bookstoreAdInfo every call. The static title is filled only when the config passes
     * both checks and no title is cached yet.
     */
    boolean loadBookstoreAd() {
        bookstoreAdInfo = AdConfigManager.getBookstoreConfig();
        if (bookstoreAdInfo == null) {
            return false;
        }
        boolean ok = AdReporter.isConfigInTime(bookstoreAdInfo) && AdReporter.isConfigShowable(bookstoreAdInfo);
        if (ok && TextUtils.isEmpty(bookstoreTitle)) {
            String str = AdConfigManager.getBookstoreTitle(bookstoreAdInfo);
            // An empty title from the config falls back to the default resource string, so
            // bookstoreTitle is non-empty from then on.
            bookstoreTitle = TextUtils.isEmpty(str) ? defaultBookstoreTitle() : str;
        }
        return ok;
    }

    private String defaultBookstoreTitle() {
        return getString(R.string.user_center_bookstore_default_title);
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * A pull is allowed only when PtrDefaultHandler reports that the content is scrolled to its
     * top.
     */
    private void setupRefresh() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Only the VIP request ends the refresh, through RefreshCallback. The ad and
                // statistics refreshes run alongside and never call refreshComplete.
                refreshVipInfo();
                refreshAdsAndStats();
            }
        });
    }

    /**
     * Creates a new callback per request, bound to this fragment and the main-thread handler.
     */
    public void refreshVipInfo() {
        MainThreadHandler handler = MainThreadHandler.getInstance();
        RefreshCallback callback = new RefreshCallback(this, handler);
        UserInfoRefresher.requestVipInfo(callback, handler);
    }

    /**
     * Each loader receives its own newly built parameter object. The ad config is refreshed only
     * when tuia is enabled.
     */
    private void refreshAdsAndStats() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AdPreloader.preload(AdReporter.createRequestParams(activity));
            AdIconLoader.load(AdReporter.createRequestParams(activity));
            AccountManager.getInstance().load(activity, new AdStateListener());
            AccelerationManager.refresh();
            if (UiUtils.isTuiaEnabled()) {
                AdConfigManager.refresh(AdReporter.createRequestParams(activity));
            }
        }
    }

    /**
     * With refreshResult still at -1, no toast is shown, but the pull header is still completed
     * and the state reset.
     */
    void onRefreshResult() {
        if (refreshResult == 0) {
            UiUtils.showToast(R.string.toast_text_refresh_succeed);
        } else if (refreshResult == 1) {
            UiUtils.showToastText(getRefreshMessage(true, 0));
        } else if (refreshResult == 2) {
            UiUtils.showToastText(getRefreshMessage(false, serverErrorCode));
        }
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }

        resetRefreshState();
    }

    private void resetRefreshState() {
        refreshResult = -1;
        serverErrorCode = 0;
    }

    /**
     * getResources throws once the fragment is detached. That exception is caught and null is
     * returned, so the caller just shows no message.
     */
    @Nullable
    protected String getRefreshMessage(boolean isClientError, int errorCode) {
        Resources res;

        try {
            res = getResources();
        } catch (RuntimeException e) {
            return null;
        }

        if (isClientError) {
            return res.getString(R.string.text_vip_info_update_client_error);
        } else {
            // The server error code is inserted into the template. For example, code 503 fills the
            // template's format slot with 503.
            return String.format(
                    res.getString(R.string.text_vip_info_update_server_error),
                    errorCode
            );
        }
    }

    /**
     * 兑换会员
     */
    private void showRedemptionDialog() {
        // Builds a new input dialog each time; the cancel and confirm buttons share one listener
        // that switches on the view id.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        final ExchangeCallback callback = new ExchangeCallback(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_input_redemptioncode, null);
        final EditText inputCode = dialogView.findViewById(R.id.input_code);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_cancel:
                        redemptionDialog.dismiss();
                        break;
                    case R.id.button_sure:
                        String cdk = inputCode.getText().toString();

                        // Only a completely empty input is rejected here; any other text is sent
                        // as typed.
                        if (TextUtils.isEmpty(cdk)) {
                            UiUtils.showToast(R.string.vip_code_error);
                            return;
                        }

                        UserInfo userInfo = UserSession.getInstance().getUserInfo();
                        VipInfo vipInfo = UserSession.getInstance().getVipInfo();

                        // The request needs both the user id and the VIP id, so it stops with a
                        // toast if either session object is missing.
                        if (userInfo == null || vipInfo == null) {
                            UiUtils.showToast(R.string.vip_info_error);
                            return;
                        }

                        // The waiting indicator is shown before sending. ExchangeCallback
                        // dismisses it on a response, a network error or a request error.
                        VipResultWattiingMode.show(activity, VipResultWattiingMode.ActionMode.ACTION_MODE_EXCHANGING);
                        ExchangeService.exchangeCdKey(cdk, userInfo.getUserId(), vipInfo.getVipId(), callback);

                        // The input dialog closes as soon as the request is sent; the outcome
                        // appears later only as toasts from ExchangeCallback.
                        redemptionDialog.dismiss();
                        break;
                }
            }
        };
        dialogView.findViewById(R.id.button_cancel).setOnClickListener(listener);
        dialogView.findViewById(R.id.button_sure).setOnClickListener(listener);

        redemptionDialog = new Dialog(activity, R.style.AppDialogTheme);
        redemptionDialog.setContentView(dialogView);

        Window window = redemptionDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Width is 90% of the screen, truncated to an int. For example, a 1080-pixel-wide
            // screen gives 972.
            windowParams.width = (int) (UiUtils.getScreenWidth(activity) * 0.9f);
            window.setAttributes(windowParams);
        }

        redemptionDialog.show();
        // Set after show(). Touches outside cannot close the dialog; only its own buttons can.
        redemptionDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Static, so it keeps no reference to the fragment; the activity goes to BaseRequestCallback.
     * Every path dismisses the waiting indicator first.
     */
    private static class ExchangeCallback extends BaseRequestCallback {

        ExchangeCallback(@Nullable Activity activity) {
            super(activity);
        }

        @Override
        protected void onResponse(HttpResponse httpResponse) {
            VipResultWattiingMode.dismiss();
            // 202 means success, 400 means a failure whose detail is in the body, 409 means the
            // code was already used, and 410 means the single-use rule. Any other code, including
            // other 2xx codes, is reported as a server error.
            switch (httpResponse.code) {
                case 202:
                    onExchangeSuccess(httpResponse.data);
                    break;
                case 400:
                    onExchangeFailed(httpResponse.data);
                    break;
                case 409:
                    onExchangeUsedError();
                    break;
                case 410:
                    onExchangeOnlyError();
                    break;
                default:
                    onServerError(httpResponse.code);
            }
        }

        @Override
        public void onNetworkError() {
            VipResultWattiingMode.dismiss();
            UiUtils.showToast(R.string.text_net_abnormal_check_and_retry);
        }

        @Override
        protected void onRequestError() {
            VipResultWattiingMode.dismiss();
            onServerError(-1);
        }

        /**
         * A null body still counts as a success but asks for a restart instead of refreshing user
         * info. Both statistics events are recorded in either case.
         */
        @MainThread
        private void onExchangeSuccess(byte[] response) {
            if (response != null) {
                UserInfoRefresher.refreshUserInfo(getActivity(), MainThreadHandler.getInstance(), null);
                UiUtils.showToast(R.string.vip_exchange_done);
            } else {
                UiUtils.showToast(R.string.vip_exchange_restart);
            }

            Statistic.addEvent(AppMain.getContext(), Statistic.Event.SERVICE_PAYMENT_SUCCEED_CDKEY);
            Statistic.addEventWithLabel(AppMain.getContext(), Statistic.Event.SERVICE_VIP_RENEW,
                    "exchange");
        }

        /**
         * A null body, invalid JSON or a missing "error" key leaves errorMsg empty, which leads to
         * the generic failure toast. Only the exact validity-period message gets its own toast.
         */
        @MainThread
        private void onExchangeFailed(byte[] response) {
            String responseString = response != null ? new String(response) : "";
            String errorMsg = "";
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                errorMsg = jsonObject.getString("error");
            } catch (JSONException e) {
            }

            //"cdk is not in valid period"出错
            if ("cdk is not in valid period".equals(errorMsg)) {
                UiUtils.showToast(R.string.vip_exchange_not_in_valid_period);
            } else {
                UiUtils.showToast(R.string.vip_exchange_error);
            }
        }

        @MainThread
        private void onExchangeOnlyError() {
            UiUtils.showToast(R.string.vip_exchange_only);
        }

        @MainThread
        private void onExchangeUsedError() {
            UiUtils.showToast(R.string.vip_exchange_used);
        }

        @MainThread
        private void onServerError(int errorCode) {
            // A request error arrives here as -1, so the formatted text shows -1 as its code.
            UiUtils.showToastText(String.format(UiUtils.getString((Context) null, R.string.vip_server_error), errorCode));
        }

    }

    /**
     * Holds the fragment weakly, so an outstanding request does not keep it alive. If the fragment
     * has been collected, the result is dropped silently.
     */
    private static class RefreshCallback extends UserInfoRefresher.VipLoadCallback {

        private final WeakReference<FragmentUserCenter> centerRef;

        private RefreshCallback(FragmentUserCenter center, Handler handler) {
            super(center.getActivity(), handler);
            this.centerRef = new WeakReference<>(center);
        }

        @Override
        protected void onSuccess() {
            // The base success handling runs before the fragment shows its toast and completes the
            // refresh.
            super.onSuccess();

            FragmentUserCenter center = this.centerRef.get();
            if (center != null) {
                center.refreshResult = 0;
                center.onRefreshResult();
            }
        }

        @Override
        protected void onFailure(boolean isClientError, int errorCode) {
            FragmentUserCenter center = this.centerRef.get();
            if (center != null) {
                if (isClientError) {
                    center.refreshResult = 1;
                } else {
                    center.refreshResult = 2;
                }
                // The code is stored even for client errors, but onRefreshResult then calls
                // getRefreshMessage with 0 and ignores it.
                center.serverErrorCode = errorCode;
                center.onRefreshResult();
            }
        }
    }

    private final class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every click is ignored while the weakly held activity is gone.
            Context context = activityRef.get();
            if (context == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.button_message:
                    // 进入消息中心
                    Statistic.addEvent(context, Statistic.Event.PAGE_NEWS_IN_CLICK);
                    UiUtils.startActivity(context, ActivityMessage.class);
                    break;
                case R.id.layout_user_center_credit_gifts:
                    // 点击了我的积分
                    ConfigManager.getInstance().setCreditGiftsRead();
                    refreshCreditGiftsIcon();
                    UiUtils.startActivity(context, ActivityExchangeCenter.class);
                    Statistic.addEventWithLabel(context,
                            Statistic.Event.PAGE_INTEGRALEXCHANGE_IN,
                            "user center");
                    Statistic.addEvent(context, Statistic.Event.PAGE_INTEGRALEXCHANGE_IN_CLICK);
                    break;
                case R.id.layout_user_center_task:
                    Statistic.addEvent(context, Statistic.Event.PAGE_TASK_IN_CLICK);
                    Statistic.addEventWithLabel(context, Statistic.Event.PAGE_TASK_IN, "usercenter");
                    UiUtils.startActivity(context, ActivityTaskCenter.class);
                    break;
                case R.id.layout_user_center_cd_key:
                    // 点击了CD密钥
                    Statistic.addEvent(context, Statistic.Event.PAGE_CDKEY_CLICK);
                    onCdKeyClick();
                    break;
                case R.id.button_scan:
                    // 点击扫码按钮
                    Statistic.addEvent(context, Statistic.Event.PAGE_PC_DUALLINK_CLICK);
                    onScanClick();
                    break;
                case R.id.button_share_us:
                    // 分享应用
                    ActivityMain.shareApp();
                    break;
                case R.id.button_tuia:
                    // 小游戏
                    reportSmallGameClick(context);
                    // Fetched separately because SmallGameLauncher.open takes a FragmentActivity,
                    // while context is only a Context.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        SmallGameLauncher.open(activity, hasNewSmallGame);
                    }
                    break;
                case R.id.layout_bookstore:
                    openBookstore();
                    break;
                case R.id.button_clean_memory:
                    // 手机清理
                    openCleanup(activityRef.get());
                    break;
                case R.id.button_jakiro:
                    startDualPath();
                    break;
                case R.id.button_custom_settings:
                    // 自定义设置
                    Map<String, String> map = new HashMap<>();
                    map.put("settings_click_apk_autodel_switch", ConfigManager.getInstance().isApkAutoDeleteEnabled() ? "yes" : "no");
                    Statistic.addEventWithParams(context, Statistic.Event.PAGE_USERCENTER_GENERAL_SETTINGS_CLICK, map);
                    UiUtils.startActivity(context, ActivityMore.class);
                    break;
                case R.id.button_frequently_asked_question:
                    // 常见问题
                    Statistic.addEvent(context, Statistic.Event.OTHERS_PROBLEM_CLICK);
                    // The FAQ page is the web base URL with "page=category" appended; the about
                    // page below uses "page=aboutus".
                    ActivityWeb.startWebPage(context, Web.getBaseUrl(getActivity()) + "page=category",
                            R.string.button_frequently_asked_question, false);
                    break;
                case R.id.button_online_service:
                    // 在线客服
                    Statistic.addEvent(context, Statistic.Event.PAGE_CUSTOMERSERVICE_IN_CLICK);
                    UiUtils.startActivity(context, ActivityOnLineService.class);
                    break;
                case R.id.button_about_us:
                    // 关于我们
                    Statistic.addEvent(context, Statistic.Event.PAGE_ABOUTUS_IN_CLICK);
                    ActivityWeb.startWebPage(context, Web.getBaseUrl(getActivity()) + "page=aboutus",
                            R.string.activity_label_about, false);
                    break;
                // A manual open: isAuto is false and it is not the front page, so the dialog shows
                // at once. It still records the session count, which suppresses the automatic
                // prompt for that session.
                case R.id.button_ad_icon:
                    showAdPage(getSessionCount(), false, false);
                    break;
            }
        }
    }

    /**
     * Passed to AccountManager.load by a pull refresh. A successful load refreshes the message
     * button's red point; failures are ignored.
     */
    private class AdStateListener implements AdNotifier.AdListener {

        @Override
        public void onAdLoaded() {
            if (messageButton != null) {
                redPointController.refreshMessageRedPoint(messageButton);
            }
        }

        @Override
        public void onAdFailed() {
            // 暂无需实现
        }
    }

    /**
     * Attached in initViews and detached in onDestroy.
     */
    private final RedPointController redPointController = new RedPointControllerImpl();

    // ----------------------------------------------------------------------------
    // 以下代码和广告图标相关

    private ImageView adIconView;
    /**
     * Both drawables must be loaded before hasAdIcon can return true. The normal one goes into the
     * dialog, the highlight one into the icon view.
     */
    private Drawable adIconNormalDrawable;
    private Drawable adIconHighlightDrawable;
    AdImageInfo adIconInfo;
    /**
     * Set when the guide is unfinished. From then on, showPromptIfNeeded never calls
     * maybeShowAdPrompt(true) for this fragment instance.
     */
    private boolean hasPendingAdPrompt;

    /**
     * Takes config snapshots and wires the icon's click. The drawables stay null until loadAdIcon
     * runs, so the icon cannot be shown before then.
     */
    private void initAdIcon() {
        this.tuiaAdInfo = AdConfigManager.getTuiaConfig();
        this.bookstoreAdInfo = AdConfigManager.getBookstoreConfig();
        this.adIconInfo = AdIconLoader.getAdImageInfo();
        this.adIconView = rootView.findViewById(R.id.button_ad_icon);
        this.adIconView.setOnClickListener(this.clickListener);
    }

    /**
     * Reloads the icon, then the entry states, after ad data has changed.
     */
    public void onAdUpdated() {
        loadAdIcon();
        refreshRedPoints();
    }

    /**
     * The icon view shows the highlight drawable whenever it exists. Visibility still requires
     * hasAdIcon, which needs both drawables plus a valid time window.
     */
    public void loadAdIcon() {
        this.adIconInfo = AdIconLoader.getAdImageInfo();
        this.adIconNormalDrawable = AdDrawableLoader.getDrawable(this.adIconInfo, false);
        this.adIconHighlightDrawable = AdDrawableLoader.getDrawable(this.adIconInfo, true);
        if (this.adIconView != null) {
            if (this.adIconHighlightDrawable != null) {
                this.adIconView.setImageDrawable(this.adIconHighlightDrawable);
            }
            this.adIconView.setVisibility(hasAdIcon() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 根据情况，显示广告页
     *
     * @param onFirstShow true 时按开屏广告优先级排队显示（首页）
     */
    private void maybeShowAdPrompt(boolean onFirstShow) {
        // Reloads the icon first, so the checks below use the current ad data.
        this.loadAdIcon();
        if (!hasAdIcon()) {
            return;
        }

        // 如果当前会话次数和上次显示提示的会话次数相同, 则不显示
        int currentSessionCount = getSessionCount();
        // For example, if the last prompt was shown in session 5 and this is session 5, nothing
        // happens; in session 6 the prompt is shown.
        if (currentSessionCount == ConfigManager.getInstance().getLastPromptSessionCount()) {
            return;
        }

        // 最后显示
        showAdPage(currentSessionCount, true, onFirstShow);
    }

    /**
     * True only with ad info, both drawables, an in-time window and a showable state.
     */
    private boolean hasAdIcon() {
        if (this.adIconInfo == null) {
            return false;
        }
        if (this.adIconNormalDrawable == null || this.adIconHighlightDrawable == null) {
            return false;
        }
        return AdReporter.isImageInTime(this.adIconInfo) && AdReporter.isImageShowable(this.adIconInfo);
    }

    /**
     * The activity is captured now. On the front page, the dialog is queued in TaskScheduler at
     * OPEN_SCREEN_AD priority instead of shown at once.
     */
    private void showAdPage(final int currentSessionCount, final boolean isAuto,
                            final boolean onFrontpage) {
        if (activityRef == null) {
            return;
        }
        final Activity activity = activityRef.get();
        if (UiUtils.isActivityInvalid(activity)) {
            return;
        }

        if (onFrontpage) {
            TaskScheduler.getInstance().addTask(new PriorityTask(TaskPriority.OPEN_SCREEN_AD) {
                @Override
                public void execute() {
                    showAdDialog(activity, currentSessionCount, isAuto, true);
                }
            });
        } else {
            showAdDialog(activity, currentSessionCount, isAuto, false);
        }
    }

    /**
     * Keeps the dialog so dismissAdDialog and onDestroy can close it. Saves the session count so
     * automatic prompts skip the rest of this session, then reports the show.
     */
    private void showAdDialog(@NonNull Activity activity, int currentSessionCount,
                              boolean isAuto, boolean onFrontpage) {
        this.adDialog = AdDialog.show(activity,
                this.adIconNormalDrawable,
                this.adIconInfo.getImageUrl(),
                this.adIconInfo.getLinkUrl(),
                this.adIconInfo.getTitle(),
                this.adIconInfo.getContent(),
                this.adIconInfo.getButtonText(),
                onFrontpage
        );

        ConfigManager.getInstance().setLastPromptSessionCount(currentSessionCount);
        reportPromptShow(activity.getApplicationContext(), isAuto, UiUtils.isHuaweiChannel(), onFrontpage);
    }

    public void dismissAdDialog() {
        if (adDialog != null) {
            adDialog.dismiss();
        }
    }

    private AdDialog adDialog;

    /**
     * Static, and it depends only on its arguments. It records how the prompt was triggered, the
     * channel, and where it was shown.
     */
    static void reportPromptShow(final Context context, final boolean isAuto,
                                 final boolean isHuaweiPlatform, final boolean onFrontpage) {
        Map<String, String> map = new HashMap<>();
        map.put("prompt_show_way", isAuto ? "auto" : "manual");
        map.put("prompt_show_channel", isHuaweiPlatform ? "huawei" : "others");
        map.put("showWhere", onFrontpage ? "frontpage" : "usercenter");
        Statistic.addEventWithParams(context, Statistic.Event.EVENT_FRONTPAGE_PROMPT_SHOW, map);
    }

    /**
     * The shared session counter is used both for ad prompt throttling and for the small-game
     * reminder.
     */
    private static int getSessionCount() {
        return SessionCounter.getCount();
    }


    /**
     * Applies only after a small-game click, counting the sessions since that click against the
     * day value from TimeUtils. For example, with day 7, a click in session 10 and current session
     * 12, the count is 2, which is greater than 1, so it returns true. Any other day value returns
     * false.
     */
    public boolean shouldShowRedPoint() {
        if (redPointShown) {
            return false;
        }
        if (ConfigManager.getInstance().isSmallGameClicked()) {
            int countInNextWeek = getSessionCount() - ConfigManager.getInstance().getSmallGameClickSessionCount();
            int week = TimeUtils.getDayOfWeek(System.currentTimeMillis());
            if ((week == 6 && countInNextWeek > 0) || (week == 7 && countInNextWeek > 1)
                    || (week == 1 && countInNextWeek > 2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Page timing follows visibility. Becoming visible also tries a non-front-page ad prompt, and
     * refreshes the entries only once the views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            MobclickAgent.onPageStart("UserCenter");
        } else {
            MobclickAgent.onPageEnd("UserCenter");
        }

        if (isVisibleToUser) {
            maybeShowAdPrompt(false);
            if (viewCreated) {
                refreshRedPoints();
                redPointController.refreshMessageRedPoint(messageButton);
            }
        }
    }

    /**
     * Returns early when there is no ad info or the show type is 1. While the guide is unfinished,
     * it only marks a pending prompt; otherwise it tries the front-page prompt.
     */
    public void showPromptIfNeeded() {
        if (adIconInfo == null) {
            return;
        }
        if (adIconInfo.getShowType() == 1) {
            return;
        }
        if (!ConfigManager.getInstance().isGuideFinished()) {
            hasPendingAdPrompt = true;
            return;
        }
        if (!hasPendingAdPrompt) {
            maybeShowAdPrompt(true);
        }
    }
}
