package cn.valnetia.gamemaster.ui.accel.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressController2;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 加速详情页面：加速详情、加速报告或海外游戏注册，按页面类型放在同一容器里
 */
public class ActivityAccDetail extends ActivityBase {
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    public static final String EXTRA_FRAGMENT_TYPE = "extra_fragment_type";
    public static final String EXTRA_IS_ACCEL = "extra_is_accel";
    public static final int FRAGMENT_TYPE_ACC_DETAIL = 1;
    public static final int FRAGMENT_TYPE_ACC_REPORT = 2;
    public static final int FRAGMENT_TYPE_OVERSEA_REGISTER = 3;

    @Retention(RetentionPolicy.RUNTIME)
    public @interface FragmentType {
    }

    private String packageName;
    private int fragmentType;
    private GameIconInfo gameInfo;
    private boolean accelEnabled;

    private RelativeLayout rootLayout;

    /**
     * The clicked view is ignored; both option listeners just forward.
     */
    private void onFirstOptionClick(View v) {
        handleFirstOption();
    }

    private void onSecondOptionClick(View v) {
        handleSecondOption();
    }

    /**
     * The action bar's options: the first leaves, the second shows the report.
     */
    private void handleFirstOption() {
        onClickLeft();
    }

    private void handleSecondOption() {
        onClickRight();
    }

    /**
     * 启动详情页面
     */
    private static void launchDetail(@FragmentType int fragmentType, String packageName, boolean isAccel) {
        // Without an activity to start from, the page opens in a new task.
        Context context = AppMain.getContext();
        Intent intent = createIntent(context, fragmentType, packageName, isAccel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, int fragmentType, String packageName, boolean isAccel) {
        Intent intent = new Intent(context, ActivityAccDetail.class);
        intent.putExtra(EXTRA_FRAGMENT_TYPE, fragmentType);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_IS_ACCEL, isAccel);
        return intent;
    }

    public static void start(Activity activity, @FragmentType int fragmentType, String packageName, boolean isAccel) {
        activity.startActivity(createIntent(activity, fragmentType, packageName, isAccel));
    }

    private static void startWithRequestCode(Activity activity, int fragmentType, String packageName, boolean isAccel, int requestCode) {
        activity.startActivityForResult(createIntent(activity, fragmentType, packageName, isAccel), requestCode);
    }

    private void bindGameView(Context context, TextView titleView, GameIconInfo gameInfo) {
        // The title names the game; without game info the screen's own title stays.
        if (titleView != null && gameInfo != null) {
            titleView.setText(gameInfo.getAppLabel());
        }
    }

    private void initStatusBar() {
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.activity_acc_bg_color));
    }

    private void replaceFragment(int fragmentType, String packageName, boolean isAccel) {
        replaceFragmentAnimated(fragmentType, packageName, isAccel, false);
    }

    private void replaceFragmentAnimated(int fragmentType, String packageName, boolean isAccel, boolean animated) {
        Fragment fragment = createFragment(fragmentType, packageName, isAccel);
        if (fragment == null) {
            return;
        }
        setFragmentType(fragmentType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // replace keeps one page in the container.
        transaction.replace(R.id.acc_detail_fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    private Fragment createFragment(@FragmentType int fragmentType, String packageName, boolean isAccel) {
        // 1 the accel detail, 2 the accel report, 3 the overseas game sign-up; any other type has
        // no page.
        switch (fragmentType) {
            case FRAGMENT_TYPE_ACC_DETAIL:
                return FragmentAccDetail.newInstance(packageName, isAccel);
            case FRAGMENT_TYPE_ACC_REPORT:
                return FragmentAccReport.newInstance(packageName);
            case FRAGMENT_TYPE_OVERSEA_REGISTER:
                return FragmentOverseaGameRegister.newInstance(packageName, isAccel);
            default:
                return null;
        }
    }

    private void setFragmentType(@FragmentType int fragmentType) {
        this.fragmentType = fragmentType;
    }

    private void initFragment(int fragmentType, String packageName, boolean isAccel) {
        replaceFragment(fragmentType, packageName, isAccel);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.acc_detail_root);
        bindGameView(this, titleView, gameInfo);
    }

    private void handleIntent(Intent intent) {
        packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        setFragmentType(intent.getIntExtra(EXTRA_FRAGMENT_TYPE, FRAGMENT_TYPE_ACC_DETAIL));
        accelEnabled = intent.getBooleanExtra(EXTRA_IS_ACCEL, false);
        gameInfo = packageName == null ? null : GameIconInfoManager.getInstance().findByPackage(packageName);
    }

    private boolean checkAccelState() {
        // The game shown is being accelerated right now.
        return gameInfo != null && gameInfo.isAccelRunning();
    }

    private void showFragment(int fragmentType, String packageName, boolean isAccel){
        // Same as replaceFragment, with no extra steps.
        replaceFragment(fragmentType, packageName, isAccel);
    }

    /**
     * Leaves the page.
     */
    public void onClickLeft() {
        handleBackPressed();
    }

    /**
     * Shows the accel report of the game in place of the current page.
     */
    public void onClickRight() {
        replaceFragmentAnimated(FRAGMENT_TYPE_ACC_REPORT, packageName, false, true);
    }

    /**
     * Shows the accel detail again and accelerates the game.
     */
    public void onClickBottom() {
        replaceFragmentAnimated(FRAGMENT_TYPE_ACC_DETAIL, packageName, true, true);
    }

    /**
     * Builds the current page again from the latest state.
     */
    public void onRefresh() {
        accelEnabled = checkAccelState();
        replaceFragment(fragmentType, packageName, accelEnabled);
    }

    /**
     * The detail page starts accelerating the game again.
     */
    public void onReaccelerate() {
        accelEnabled = true;
    }

    /**
     * The caller that asked for a result learns that the game is accelerated.
     */
    public void onAccelSuccess() {
        accelEnabled = true;
        setResult(RESULT_OK);
    }

    public void onAccelFail() {
        accelEnabled = false;
        setResult(RESULT_CANCELED);
    }

    /**
     * The user stopped the acceleration: the detail page is done (a pending report opens on its
     * own page).
     */
    public void onAccelStopped() {
        accelEnabled = false;
        finish();
    }

    /** The detail pages draw their own bar (back, game, feedback); the report page takes the default one. */
    @Override
    protected int getActionBarLayoutResId() {
        return fragmentType == FRAGMENT_TYPE_ACC_REPORT ? super.getActionBarLayoutResId() : 0;
    }

    @Override
    protected View initActionBar() {
        View bar = super.initActionBar();
        if (bar != null) {
            bar.findViewById(R.id.action_bar_back).setOnClickListener(this::onFirstOptionClick);
        }
        return bar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pages hosted here get the result through the fragment manager; the VPN consent the
        // accel progress asked for (from this activity) goes back to it.
        super.onActivityResult(requestCode, resultCode, data);
        if (VpnPermissionHelper.hasGameKind(requestCode)) {
            AccelProgressController2.getInstance().updateVpnProgress(requestCode, resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        setContentView(R.layout.activity_acc_detail);
        initStatusBar();
        initViews();
        // After a restart the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            initFragment(fragmentType, packageName, accelEnabled);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
