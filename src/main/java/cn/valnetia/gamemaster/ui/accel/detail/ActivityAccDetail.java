package cn.valnetia.gamemaster.ui.accel.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.ui.ActivityBase;

import com.fort.andjni.JniLib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 加速详情页面，各方法的实现位于本地库中
 */
public class ActivityAccDetail extends ActivityBase {
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    public static final String EXTRA_FRAGMENT_TYPE = "extra_fragment_type";
    public static final String EXTRA_IS_ACCEL = "extra_is_accel";
    public static final int FRAGMENT_TYPE_1 = 1;
    public static final int FRAGMENT_TYPE_2 = 2;
    public static final int FRAGMENT_TYPE_3 = 3;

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
     * Like every JniLib call here, the body runs in the native library. The trailing integer
     * differs per method and is passed last, so keep each one tied to its method.
     */
    private void handleFirstOption() {
        JniLib.cV(ActivityAccDetail.class, this, 141);
    }

    private void handleSecondOption() {
        JniLib.cV(ActivityAccDetail.class, this, 142);
    }

    /**
     * 启动详情页面
     */
    private static void launchDetail(@FragmentType int fragmentType, String packageName, boolean isAccel) {
        // Static entry points pass only the class and the arguments, no instance.
        JniLib.cV(ActivityAccDetail.class, fragmentType, packageName, isAccel, 143);
    }

    public static void start(Activity activity, @FragmentType int fragmentType, String packageName, boolean isAccel) {
        JniLib.cV(ActivityAccDetail.class, activity, fragmentType, packageName, isAccel, 144);
    }

    private static void startWithRequestCode(Activity activity, int fragmentType, String packageName, boolean isAccel, int requestCode) {
        JniLib.cV(ActivityAccDetail.class, activity, fragmentType, packageName, isAccel, requestCode, 145);
    }

    private void bindGameView(Context context, TextView titleView, GameIconInfo gameInfo) {
        JniLib.cV(ActivityAccDetail.class, this, context, titleView, gameInfo, 146);
    }

    private void initStatusBar() {
        JniLib.cV(ActivityAccDetail.class, this, 147);
    }

    private void replaceFragment(int fragmentType, String packageName, boolean isAccel) {
        JniLib.cV(ActivityAccDetail.class, this, fragmentType, packageName, isAccel, 148);
    }

    private void replaceFragmentAnimated(int fragmentType, String packageName, boolean isAccel, boolean animated) {
        JniLib.cV(ActivityAccDetail.class, this, fragmentType, packageName, isAccel, animated, 149);
    }

    private Fragment createFragment(@FragmentType int fragmentType, String packageName, boolean isAccel) {
        Object result = JniLib.cL(ActivityAccDetail.class, this, fragmentType, packageName, isAccel, 150);
        // A null result passes through. Any non-Fragment result fails the cast with
        // ClassCastException.
        return result == null ? null : (Fragment) result;
    }

    private void setFragmentType(@FragmentType int fragmentType) {
        JniLib.cV(ActivityAccDetail.class, this, fragmentType, 151);
    }

    private void initFragment(int fragmentType, String packageName, boolean isAccel) {
        JniLib.cV(ActivityAccDetail.class, this, fragmentType, packageName, isAccel, 152);
    }

    private void initViews() {
        JniLib.cV(ActivityAccDetail.class, this, 153);
    }

    private void handleIntent(Intent intent) {
        JniLib.cV(ActivityAccDetail.class, this, intent, 154);
    }

    private boolean checkAccelState() {
        // cZ is the variant used for the boolean result.
        return JniLib.cZ(ActivityAccDetail.class, this, 155);
    }

    private void showFragment(int fragmentType, String packageName, boolean isAccel){
        // Same as replaceFragment, with no extra steps.
        replaceFragment(fragmentType, packageName, isAccel);
    }

    public void onClickLeft() {
        JniLib.cV(ActivityAccDetail.class, this, 132);
    }

    public void onClickRight() {
        JniLib.cV(ActivityAccDetail.class, this, 133);
    }

    public void onClickBottom() {
        JniLib.cV(ActivityAccDetail.class, this, 134);
    }

    public void onRefresh() {
        JniLib.cV(ActivityAccDetail.class, this, 135);
    }

    @Override
    protected View initActionBar() {
        Object result = JniLib.cL(ActivityAccDetail.class, this, 136);
        // A null result from the native call is returned as is.
        return result == null ? null : (View) result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JniLib.cV(ActivityAccDetail.class, this, requestCode, resultCode, data, 137);
    }

    @Override
    public void onBackPressed() {
        JniLib.cV(ActivityAccDetail.class, this, 138);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JniLib.cV(ActivityAccDetail.class, this, savedInstanceState, 139);
    }

    @Override
    protected void onDestroy() {
        JniLib.cV(ActivityAccDetail.class, this, 140);
    }
}
