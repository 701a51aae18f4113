/*
 * Hosts the VIP (membership) page in its own activity, configured in onCreate from intent extras:
 * the initial tab, the source that opened it, a deeplink action and a package-name tag. Callers
 * start it through startWithTab or startFromSource, which also hand the source to the shared
 * VipPresenter. The native branch wires a custom title bar under a transparent status bar and adds
 * a FragmentVip whose top margin clears that bar; the H5 branch adds a FragmentVipH5 instead.
 * Activity results, back presses and lifecycle events are passed on to the content fragment and to
 * the shared presenters and dialogs.
 */
package cn.valnetia.gamemaster.ui.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.dialog.GooglePayNotSupportDialog;
import cn.valnetia.gamemaster.dialog.HuaweiLoginDialog;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.tabmine.MinePresenter;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVipH5;
import cn.valnetia.gamemaster.ui.tabvip.VipH5Presenter;
import cn.valnetia.gamemaster.ui.tabvip.VipPresenter;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import login.LoginPlatform;

import com.brisario.viewcommon.utils.DisplayUtil;

public class ActivityVip extends ActivityBase {

    /**
     * Extra gap in dp, added to the top inset, that FragmentVip receives as its top margin so its
     * content starts below the title bar.
     */
    private static final int SUBTITLE_MARGIN_DP = 44;

    public static final String TAB_INIT_EXTRA = "tab_init";

    public static final String EXTRA_FROM_EXPIRE_REMIND = "from_activity_vip_expire_remind";
    public static final String EXTRA_ACC_PACKAGE_NAME = "acc_detail_package_name";

    /**
     * Initial product tab read from TAB_INIT_EXTRA, defaulting to 0, and handed to VipPresenter or
     * to FragmentVipH5.
     */
    private int tabIndex;

    /**
     * Chooses the native page (true) or the H5 page (false) in initView, so it must be set before
     * initView runs.
     */
    private boolean useSwipeLayout;

    /**
     * Fragment shown in the swipe-refresher container; assigned during onCreate and later receives
     * forwarded activity results.
     */
    private Fragment contentFragment;

    private String fromSource;
    private String deeplinkAction;

    /**
     * Package name from EXTRA_ACC_PACKAGE_NAME, or null when the intent did not carry it; read
     * back through getPageTag.
     */
    private String pageTag = null;

    private void selectTabFromIndex() {
        VipPresenter.getInstance().switchProductType(tabIndex);
    }

    private void onBackClick(View view) {
        onActionBackOnClick();
    }

    /**
     * Order history needs an account, so a logged-out user gets the login dialog with an
     * order-history message instead.
     */
    private void onOrdersClick(View view) {
        if (AccountManager.isLoggedIn()) {
            UiUtils.launchActivity(this, ActivityHistoryOrders.class);
        } else {
            UiUtils.showLoginDialogWithMessage(
                    this, getString(R.string.order_history_login), null
            );
        }
    }

    private void onBenefitsClick(View view) {
        MinePresenter.getInstance().openWelfareCenter(this, "vipcenter");
    }

    @SuppressWarnings("WeakerAccess")
    public static void startWithTab(@Nullable Context context, int tab, String fromWhere) {

        // The source is stored on the presenter before the null check, so it is recorded even when
        // no activity can be started.
        VipPresenter.getInstance().setSource(fromWhere);
        if(context == null) return;

        Intent it = new Intent(context, ActivityVip.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (fromWhere != null) {
            it.putExtra("cn.valnetia.gamemaster.intent.from.which", fromWhere);
        }
        it.putExtra(TAB_INIT_EXTRA, tab);
        // Any failure to start the activity is swallowed, so callers get no signal that the page
        // did not open.
        try {
            context.startActivity(it);
        } catch (Exception ignored) {

        }
    }

    public static void startFromSource(@Nullable Context context, String fromSource) {
        // Opens on tab 0.
        startWithTab(context, 0, fromSource);
    }

    /** 把状态栏配置成透明、全屏 */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        // LAYOUT_FULLSCREEN lets content draw behind the status bar; LAYOUT_STABLE keeps the
        // reported insets the same as system bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void initView() {
        if (useSwipeLayout) {
            showNativeLayout();
        } else {
            showH5Layout();
        }
    }

    /**
     * Returns the larger of 24dp and the status bar height: at 3x density 24dp is 72px, so an 84px
     * status bar gives 84 while a 60px one gives 72.
     */
    private int getTopInset() {
        int topInset = DisplayUtil.dpToPx(this, 24);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        if (statusBarHeight >= topInset) {
            topInset = statusBarHeight;
        }
        return topInset;
    }

    private void applyWindowStyle() {
        setTransparentStatusBar();
    }

    private void addVipFragment() {
        // After recreation the fragment manager may already hold a restored FragmentVip in the
        // container; reusing it avoids adding a second copy on top.
        Fragment existing = getSupportFragmentManager()
                .findFragmentById(R.id.activity_vip_swipe_refresher);
        if (existing instanceof FragmentVip) {
            contentFragment = existing;
        } else {
            contentFragment = new FragmentVip();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_vip_swipe_refresher, contentFragment)
                    .commit();
        }
        ((FragmentVip) contentFragment).setTopMargin(getTopInset() +
                DisplayUtil.dpToPx(getApplicationContext(), (float) SUBTITLE_MARGIN_DP));
        // Posted rather than called directly, so the tab switch runs in a later main-thread
        // message, after this creation pass finishes.
        MainThreadHandler.getInstance().post(this::selectTabFromIndex);
    }

    private void addH5Fragment() {
        Fragment existing = getSupportFragmentManager()
                .findFragmentById(R.id.activity_vip_swipe_refresher);
        if (existing instanceof FragmentVipH5) {
            contentFragment = existing;
            return;
        }
        // A new H5 fragment opens on the same initial tab as the native path.
        contentFragment = FragmentVipH5.newInstance(tabIndex, "second");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_vip_swipe_refresher, contentFragment)
                .commit();
    }

    private void setupActionBar() {
        View layout = findViewById(R.id.activity_vip_action_bar);
        layout.findViewById(R.id.action_bar_back).setOnClickListener(this::onBackClick);
        ((TextView) layout.findViewById(R.id.action_bar_title)).setText(getTitle());
        layout.findViewById(R.id.action_bar_orders).setOnClickListener(this::onOrdersClick);
        View view = layout.findViewById(R.id.action_bar_benefits_center);
        // Visibility is decided once from MinePresenter when the bar is set up.
        view.setVisibility(MinePresenter.getInstance().isBenefitsEntryShown()
                ? View.VISIBLE : View.GONE);
        view.setOnClickListener(this::onBenefitsClick);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // Pushes the title bar down by the top inset so it sits below the transparent status bar.
        layoutParams.topMargin = getTopInset();
        layout.setLayoutParams(layoutParams);
    }

    /** 载入 H5 版的 VIP （会员）页面 */
    private void showH5Layout() {
        addH5Fragment();
        applyWindowStyle();
    }

    /** 载入 Native 版（非 H5 版）的 VIP （会员）页面 */
    private void showNativeLayout() {
        setupActionBar();
        addVipFragment();
        applyWindowStyle();
    }

    /** The page draws its own title bar (back, title, orders), so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    @Nullable
    @Override
    protected PreActivityType getPreActivityType() {
        // MAIN is returned only while ActivityMain.sInitialized is false; otherwise null.
        if (!ActivityMain.sInitialized) {
            return PreActivityType.MAIN;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the hosted fragment handle results of activities started from this page.
        contentFragment.onActivityResult(requestCode, resultCode, data);
    }

    /** Closes the page the way the back key does. */
    public void closeVipPage() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if ((fromSource != null) && fromSource.equals(EXTRA_FROM_EXPIRE_REMIND)) {
            // 从到期提醒进入时，按默认方式返回
            super.onBackPressed();
        }
        else {
            // When ActivityMain was never set up it is launched first, so finishing this page
            // leaves the main screen in its place.
            if (!ActivityMain.sInitialized) {
                UiUtils.launchActivity(this, ActivityMain.class);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        Intent intent = getIntent();
        tabIndex = intent.getIntExtra(TAB_INIT_EXTRA, 0);
        fromSource = intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        deeplinkAction = intent.getStringExtra("deeplink_activity");
        // Opened for an accelerated game's mode (AccelModeSelectDialog): a paid result returns there.
        pageTag = intent.getStringExtra(EXTRA_ACC_PACKAGE_NAME);
        // The native page, as on ActivityMain's VIP tab.
        useSwipeLayout = true;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the pay-not-supported dialog if one is current.
        GooglePayNotSupportDialog.dismissCurrent();
        // Hands the presenter's task state to AccountManager and detaches the presenter's account
        // observer from UserAuthManager as the page goes away.
        AccountManager.getInstance().setLastTaskState(VipPresenter.getInstance().getTaskState());
        UserAuthManager.getInstance().removeAccountObserver(
                VipPresenter.getInstance().getAccountObserver());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the deeplink action is refreshed; tab, source and tag keep their first values, and
        // the new action is handled in the next onResume.
        deeplinkAction = intent.getStringExtra("deeplink_activity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        VipH5Presenter.getInstance().setVisibleToUser(true);
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        // Stays true when there is no local user info, so that case counts as not being on that
        // login platform.
        boolean isNotHuawei = true;
        if (userInfo != null) {
            LoginPlatform thirdPartCode = userInfo.getThirdPartCode();
            isNotHuawei = !(LoginPlatform.HUAWEI.equals(thirdPartCode));
        }
        // The dialog appears once per deeplink: the action is cleared after showing, so later
        // resumes skip it until onNewIntent sets it again.
        if (TextUtils.equals(deeplinkAction, "net.goPurchase") && isNotHuawei) {
            new HuaweiLoginDialog(this).show();
            deeplinkAction = null;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Closes any pay waiting dialog when the activity saves its state.
        PayWaitingHelper.dismissWaitingDialog();
    }

    public String getPageTag() {
        return pageTag;
    }
}
