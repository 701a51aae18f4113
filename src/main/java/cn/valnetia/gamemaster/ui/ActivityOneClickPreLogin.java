/*
 * Runs carrier one-click phone login as a short-lived screen in front of the normal account login
 * page. onCreate first records whether the source marker was passed and measures the screen. It
 * then creates the PhoneNumberAuthHelper with a token listener and asks the SDK to prefetch. A
 * successful prefetch configures the SDK page and requests a token; a failed one returns to normal
 * login. Token callbacks are posted to the main thread, the tokenFailed flag lets only the first
 * acted-on result through, and a 600000 code with a token goes to AccountApi through
 * OneClickLoginCallback. The static flags oneClickFailed and failToastShown outlive this screen
 * and drive showOneClickFailToast.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.uiutils.CipherUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.PasswordLoginCallback;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.alibaba.fastjson.JSON;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.dalvolin.common.DalvolinLog;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * <pre>
 * 一键登录的前置界面
 *
 * 判断是否由华为登录页面进入，以决定finishWithResult的处理逻辑。
 * 之后初始化登录SDK对象，进行一键登录页面的预加载，预加载成功后获取token进行登录。登录结果分为：
 *
 * [获取token失败] 标记一键登录失败，回到普通登录界面
 * [700000] 用户返回，关闭当前界面
 * [700001] 用户切换登录方式，回到普通登录界面
 * [获取token成功] 记录token，并请求登录接口
 * </pre>
 */
public class ActivityOneClickPreLogin extends ActivityBase {
    // 一键登录的log标签
    private static final String logTagOneClick = "OneClickLogin";
    // 用户模块的log标签
    private static final String logTagUser = "DalvolinUser";
    // 一键登录SDK的认证信息
    private static final String authSdkKey = "C9m3ykOJhBJoZSTAb7SONr9HWeGOsyBizZPVg+kAMow1faAjUXrTa++IdAT34Dlz4vHQR2YFs/qTGcYzvaUcSSxCULcTa/8omwZa3zjFLCwtuZ1SoctZmBPz+Gls/K92DYBGh9hikt9comI7Pd0PlvUCqhZ6pHDBO+dd0J9jXEUGjGG8TpQw2wxj287Az+I1Qc57D/Z23Nk/v13FBPCbIf7mbqiAPHa13WkBBY+rS6AQEdK3e3sdHS3Sw1wbqYD6l+gWF0ZQr0aCgH0yOukqnTAXXUdLVCIwnxhm/mkCmBsPiK+RVjXZLC==";
    // 一键登录预加载的超时时间
    private static final int preLoginTimeoutMillis = 5000;
    // 标记一键登录是否出错（true：有问题）
    private static boolean oneClickFailed;
    // 一键登录是否出错Toast是否的显示过
    private static boolean failToastShown;
    // 标志着 [当前类] 由华为登录页面进入
    private static final String fromHuaweiExtraKey = "is_from_huawei_login_page";
    // 标志着 [当前类] 的from对应的Activity实体
    private static WeakReference<ActivityUserAccount> currentActivityRef;
    // 标志着 当前登录成功的token值
    private String token;
    // 标记token结果是否已处理
    private boolean tokenFailed;
    // 请求登录SDK的对象
    private PhoneNumberAuthHelper authHelper;
    // TokenResultListener对象
    private TokenResultListener tokenListener;
    // from is Huawei Login Page
    private boolean fromHuaweiLogin;
    /**
     * Read only by scaleToBaseWidth, and zero until loadScreenWidths runs in onCreate.
     */
    private int screenWidth;
    private int baseWidth;

    /**
     * Returns the page stored by startFromLogin, or null when none was stored, onDestroy cleared
     * the reference, or the page was garbage-collected.
     */
    public static Activity getCurrentActivity() {
        if (currentActivityRef != null) {
            return currentActivityRef.get();
        }
        return null;
    }

    /**
     * Finishes that stored page unless UiUtils.isActivityGone reports it gone.
     */
    public static void finishIfNotFinishing() {
        final Activity activity = getCurrentActivity();
        if (!UiUtils.isActivityGone(activity)) {
            activity.finish();
        }
    }

    /**
     * Scales size by screenWidth/640 when both stored values are positive, and otherwise returns
     * it unchanged; baseWidth acts only as a guard. Example: size 22 with screenWidth 800 gives 22
     * × 1.25 = 27.5, truncated to 27; with screenWidth 0 it stays 22.
     */
    private int scaleToBaseWidth(int size) {
        if (baseWidth > 0) {
            if (screenWidth > 0)
                return (int) (1.0f * size * (1.0f * screenWidth / 640));
            else return size;
        } else {
            return size;
        }
    }

    /**
     * 初始化请求登录SDK的对象，以及导入平台的AuthSDKInfo
     */
    private void initAuthHelper() {
        // 获取TokenResultListener的对象，即登录结果的监听者
        class TokenResultListenerImpl implements TokenResultListener {
            @Override
            public void onTokenFailed(final String reason) {
                // Each callback only posts work to MainThreadHandler, so the flag checks and SDK
                // page calls below all run on the main thread.
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // tokenFailed is set by whichever callback acts first. After a handled
                        // success, a late failure is dropped here, and a handled failure likewise
                        // blocks a later success.
                        if (isTokenFailed()) {
                            // 如果结果已经处理过，就不再继续向下执行，直接返回
                            return;
                        }
                        DalvolinLog.debug(logTagUser, String.format("[%s] - onTokenFailed:%s", logTagOneClick, reason));
                        // 标记已处理
                        setTokenFailed(true);
                        // 取消登录界面，以及取消loading状态
                        authHelper.quitLoginPage();
                        // The SDK page is dismissed before handleTokenResult, which may finish
                        // this activity or reopen the login page.
                        authHelper.hideLoginLoading();
                        handleTokenResult(reason);
                        // token反馈的结果已经处理完毕，清楚掉token监听
                        clearAuthCallbacks();
                    }
                });
            }

            @Override
            public void onTokenSuccess(final String result) {
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // 记录拿到tokenResult（不输出token内容）
                        DalvolinLog.debug(logTagUser, String.format("[%s] - onTokenSuccess", logTagOneClick));
                        // A result containing "600001" is not treated as a token and leaves
                        // tokenFailed unset, so a later callback can still be handled; any other
                        // success is acted on only once.
                        if (!result.contains("600001") && !isTokenFailed()) {
                            // 标记拿到token结果
                            setTokenFailed(true);
                            UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_ONECLICK_CLICK, "login");
                            // 缓存上次登录方式
                            AppSettings.getInstance().setLoginWay("oneclick");
                            // 标记是否出错
                            setOneClickFailed(false);

                            // If fastjson yields null, code stays "" and the stored token is
                            // unchanged, so handleLoginResult takes its fallback branch back to
                            // normal login.
                            String code = "";
                            TokenRet tokenRet = JSON.parseObject(result, TokenRet.class);
                            if (tokenRet != null) {
                                // 记录token
                                setToken(tokenRet.getToken());
                                // 记录登录结果
                                code = tokenRet.getCode();
                            }
                            // 取消登录界面，以及取消loading状态
                            authHelper.quitLoginPage();
                            authHelper.hideLoginLoading();

                            // 处理登录结果
                            handleLoginResult(code, getToken());
                        }
                    }
                });
            }
        }

        // 导入TokenResultListener的对象
        tokenListener = new TokenResultListenerImpl();

        // 创建PhoneNumberAuthHelper对象，并且传入TokenResultListener对象
        authHelper = PhoneNumberAuthHelper.getInstance(this, tokenListener);

        // 导入平台的SDKInfo
        authHelper.setAuthSDKInfo(authSdkKey);

        authHelper.getReporter().setLoggerEnable(false);
    }

    private void loadScreenWidths() {
        // Puts the screen height in dp into screenWidth and the screen width in dp into baseWidth.
        screenWidth = DisplayUtil.pxToDp(this, DisplayUtil.getScreenHeight(this, false));
        baseWidth = DisplayUtil.pxToDp(this, DisplayUtil.getScreenWidth(this, false));
    }

    private static void setOneClickFailed(boolean failed) {
        oneClickFailed = failed;
    }

    /**
     * 是否一键登录出错
     */
    public static boolean isOneClickFailed() {
        // Public view of the static flag: true after markOneClickFailed, and false again once a
        // one-click token success is accepted.
        return oneClickFailed;
    }

    /**
     * 从 [类ActivityUserAccount] 中进入当前类
     *
     * @param from      登录界面对象
     * @param isHuawei  是否经过华为登录
     */
    public static void startFromLogin(@NonNull Activity from, boolean isHuawei) {
        DalvolinLog.debug(logTagUser, String.format("[%s] - from huawei login page:%s", logTagOneClick, isHuawei));
        // Only this route stores a reference to the caller, and only when it is an
        // ActivityUserAccount; the other route leaves any earlier reference untouched.
        if (isHuawei) {
            // 华为登录
            if (from instanceof ActivityUserAccount) {
                // A WeakReference lets the login page be garbage-collected even while this static
                // field points at it.
                currentActivityRef = new WeakReference<>((ActivityUserAccount) from);
            }
            // checkHuaweiSource expects this marker under the
            // "cn.valnetia.gamemaster.intent.from.which" extra to set fromHuaweiLogin.
            UiUtils.launchActivityWithSourceName(from, ActivityOneClickPreLogin.class, fromHuaweiExtraKey);
        } else {
            // 普通登录
            UiUtils.launchActivity(from, ActivityOneClickPreLogin.class);
        }
    }

    /**
     * 检查from（Intent中传入的来源）
     */
    private void checkHuaweiSource() {
        // fromHuaweiLogin stays false when the intent or the marker extra is missing;
        // finishWithResult branches on it.
        Intent intent = getIntent();
        if (intent != null) {
            String flag = intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which");
            if (fromHuaweiExtraKey.equals(flag)) {
                fromHuaweiLogin = true;
            }
        }
    }

    /**
     * 处理token的结果（是网络反馈时的处理，不包含自定义交互处理）
     *
     * @param result token返回的json结果
     */
    private void handleTokenResult(String result) {
        // Reached only from onTokenFailed, with the SDK's reason string. Example: a reason whose
        // code is "123" falls to the last branch, marks one-click failed and reopens normal login.
        // "700000" only closes this screen, without marking a failure or reopening login.
        if (TextUtils.isEmpty(result)) {
            // 返回的结果没有内容
            markOneClickFailed();
            finishWithResult();
        } else {
            TokenRet tokenRet = JSON.parseObject(result, TokenRet.class);
            if (tokenRet == null) {
                // 返回的结果无法解析
                markOneClickFailed();
                finishWithResult();
            } else {
                // 返回信息正常
                // 700000 用户返回
                // 700001 用户切换登录方式
                String code = tokenRet.getCode();

                if ("700000".equals(code)) {
                    UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_ONECLICK_CLICK, "return");
                    // 用户返回
                    finish();
                } else if ("700001".equals(code)) {
                    UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_ONECLICK_CLICK, "switch");
                    // 点击切换账号登录
                    finishWithResult();
                } else {
                    // 其余的错误码都标记一键登录失败
                    UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_ONECLICK_CLICK, "login");
                    markOneClickFailed();
                    finishWithResult();
                }
            }
        }
    }

    /**
     * 将返回的回调去除，防止回调同时存在
     */
    private void clearAuthCallbacks() {
        // 移除token相关的回调跳转
        authHelper.setAuthListener(null);
        // Runs after each handled token result and again in onDestroy, so it can run more than
        // once per screen; authHelper must already exist, which initAuthHelper ensures in
        // onCreate.
        authHelper.setUIClickListener(null);
        authHelper.removeAuthRegisterViewConfig();
        authHelper.removeAuthRegisterXmlConfig();
    }

    /**
     * 处理登录结果
     *
     * @param code  对应的结果的具体码
     * @param token 返回的token
     */
    private void handleLoginResult(String code, String token) {
        // Only code "600000" with a non-empty token calls the server. The callback gets type 2 and
        // a null source, so reportAuthResult reports a null source. Any other code, including ""
        // from an unparsed result, goes back to normal login.
        if ("600000".equals(code) && !TextUtils.isEmpty(token)) {
            // 请求登录接口
            AccountApi.createSessionOneClick(token, new OneClickLoginCallback(this, 2, null));
        } else {
            // 返回结果有问题，回到普通登录界面
            finishWithResult();
        }
        // 结果拿到后，移除监听
        clearAuthCallbacks();
    }

    /**
     * <pre>
     * 标记一键登录失败，提供最后的Toast
     *
     * >> 可供外部调用的方法
     * </pre>
     */
    public static void markOneClickFailed() {
        // Resetting failToastShown lets showOneClickFailToast show the toast once more for this
        // new failure.
        oneClickFailed = true;
        failToastShown = false;
    }

    /**
     * <pre>
     * 展示一键登录失败的toast提示语
     *
     * >> 可供外部调用的方法
     * </pre>
     */
    public static void showOneClickFailToast() {
        // Shows the toast at most once per markOneClickFailed call; both flags are static, so this
        // still works after this screen has finished.
        if (oneClickFailed && !failToastShown) {
            ToastUtil.showStringResToast(R.string.one_click_fail_toast_text);
            failToastShown = true;
        }
    }

    /**
     * 初次进入需要进行前置登录，进行登录界面的预加载
     */
    private void prefetchLoginPage() {
        // 预取号
        PreLoginResultListener preListener = new PreLoginResultListener() {
            // A prefetch failure with any code goes straight back to normal login without marking
            // one-click failed.
            private void onPrefetchFailed() {
                UmengStatistic.sendEvent(AppMain.getContext(),
                        UmengStatistic.StatisticEvent.ACCOUNT_LOGIN_PREFETCH, "fail");
                finishWithResult();
            }

            // initDynamicView sets the UI config and custom layout before getLoginToken is called,
            // so the SDK has the page configuration when the token request starts. The request
            // uses the same 5000 ms timeout as the prefetch.
            private void onPrefetchSucceeded() {
                UmengStatistic.sendEvent(AppMain.getContext(),
                        UmengStatistic.StatisticEvent.ACCOUNT_LOGIN_PREFETCH, "success");
                UmengStatistic.sendEventWithParam(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_IN, "login_method", "oneclick");

                // 初始化一键登录的页面
                initDynamicView();
                // 获取登录token
                authHelper.getLoginToken(getApplicationContext(), preLoginTimeoutMillis);
                // 用户打开登录界面
                UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_ONECLICK_IN);
                // The source event is sent only when LoginNavigator holds a non-empty pending
                // account.
                if (!TextUtils.isEmpty(LoginNavigator.getPendingAccount())) {
                    // 来源
                    UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_ONECLICK_FROM, LoginNavigator.getPendingAccount());
                }
            }

            @Override
            public void onTokenFailed(final String code, final String msg) {
                // Both prefetch callbacks log on the calling thread but do their work on the main
                // thread.
                DalvolinLog.debug(logTagUser, String.format("[%s] - preLogin onTokenFailed:[%s - %s]",
                        logTagOneClick, code, msg));
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onPrefetchFailed();
                    }
                });
            }

            @Override
            public void onTokenSuccess(final String result) {
                DalvolinLog.debug(logTagUser, String.format("[%s] - preLogin onTokenSuccess:%s",
                        logTagOneClick, result));
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onPrefetchSucceeded();
                    }
                });
            }
        };
        // 去进行一次预加载，使UI界面更快加载
        authHelper.accelerateLoginPage(preLoginTimeoutMillis, preListener);
    }

    // 初始化一键登录的页面
    private void initDynamicView() {
        // Fetched once and reused by several builder settings below.
        final int status_bar_color = UiUtils.getColorById(R.color.color_10182B);
        final int dark_green = UiUtils.getColorById(R.color.color_00D176);
        final int bg_color = UiUtils.getColorById(R.color.color_1B2842);
        // Removing any earlier XML config first, before addAuthRegisterXmlConfig below, keeps a
        // repeated call from stacking two custom layouts.
        authHelper.removeAuthRegisterXmlConfig();
        // 创建UI配置类
        AuthUIConfig authUIConfig = (new AuthUIConfig.Builder())
                //　更改状态栏颜色
                .setStatusBarColor(status_bar_color)
                // 如果状态栏的颜色是浅色模式，则设置true，如果是深色模式，就是false
                .setLightColor(false)
                // 隐藏navBar
                .setNavText("").setNavHidden(true)
                // 隐藏logo
                .setLogoHidden(true)
                // 隐藏slogen
                .setSloganHidden(true)
                // 隐藏切换账号
                .setSwitchAccHidden(true)
                // 设置手机号颜色
                .setNumberColor(UiUtils.getColorById(R.color.white))
                // 设置手机号显示位置
                .setNumberLayoutGravity(Gravity.LEFT)
                // 手机号大小
                .setNumberSize(24)
                // 相对移动
                .setNumFieldOffsetY(130)
                // X轴向右偏移
                .setNumberFieldOffsetX(30)
                // 登录按钮内容
                .setLogBtnText(UiUtils.getStringById(null, R.string.activity_one_click_login_btn_text))
                // 登录按钮文字颜色
                .setLogBtnTextColor(UiUtils.getColorById(R.color.white))
                // 登录按钮文字大小
                .setLogBtnTextSize(18)
                // 登录按钮宽度
                .setLogBtnWidth(320)
                // 登录按钮高度
                .setLogBtnHeight(50)

                // 设置登录按钮左右距离
                .setLogBtnMarginLeftAndRight(30)
                // 登录按钮对应的背景图片
                .setLogBtnBackgroundDrawable(UiUtils.getDrawableById(AppMain.getContext(), R.drawable.selector_onclick_login_button))
                // 登录按钮偏移量
                .setLogBtnOffsetY(230)
                // 设置URL跳转的隐私协议1
                .setAppPrivacyOne(UiUtils.getStringById(null, R.string.activity_one_click_login_privacy_one_text), WebUrls.getPrivacyOneUrl(this))
                // 设置URL跳转的隐私协议2
                .setAppPrivacyTwo(UiUtils.getStringById(null, R.string.activity_one_click_login_privacy_two_text), WebUrls.getPrivacyTwoUrl(this))
                // 设置隐私协议的基础文字颜色和协议文字颜色
                .setAppPrivacyColor(UiUtils.getColorById(R.color.color_B2B4BC), dark_green)
                // 设置隐私协议距底部的偏移量
                .setPrivacyOffsetY_B(scaleToBaseWidth(22))
                // 隐私协议左右的边距
                .setPrivacyMargin(30)
                // 内容的文字字体大小
                .setPrivacyTextSize(14)
                // 内容字体的位置
                .setProtocolGravity(Gravity.START)
                // 设置是否显示隐私协议弹窗
                .setPrivacyAlertIsNeedShow(true)
                // 设置是否需要显示遮罩
                .setPrivacyAlertMaskIsNeedShow(false)
                // 弹窗宽度
                .setPrivacyAlertWidth(320)
                // 弹窗高度
                .setPrivacyAlertHeight(193)
                // 弹窗协议内容的前文字
                .setPrivacyAlertBefore(UiUtils.getStringById(null, R.string.activity_one_click_login_privacy_before_text))
                // 弹窗协议内容的位置
                .setPrivacyAlertAlignment(Gravity.CENTER)
                // 点击遮罩层不关闭弹窗
                .setTapPrivacyAlertMaskCloseAlert(false)
                // 设置弹窗圆角
                .setPrivacyAlertCornerRadiusArray(new int[]{8, 8, 8, 8})
                // 设置弹框关闭宽度
                .setPrivacyAlertCloseImgWidth(DisplayUtil.dpToPx(AppMain.getContext(), 16.0F))
                // 设置弹框关闭高度
                .setPrivacyAlertCloseImgHeight(DisplayUtil.dpToPx(AppMain.getContext(), 16.0F))
                // 设置弹窗的关闭按钮
                .setPrivacyAlertCloseImagDrawable(UiUtils.getDrawableById(AppMain.getContext(), R.drawable.ic_delete))
                // 弹窗的标题
                .setPrivacyAlertTitleContent(UiUtils.getStringById(AppMain.getContext(), R.string.helpful_hint))
                // 弹窗标题文字的大小
                .setPrivacyAlertTitleTextSize(18)
                // 弹窗标题文字的颜色
                .setPrivacyAlertTitleColor(UiUtils.getColorById(R.color.white))
                // 弹窗文字内容的大小
                .setPrivacyAlertContentTextSize(14)
                // 弹窗文字的左右距离
                .setPrivacyAlertContentHorizontalMargin(30)
                // 弹窗文字的Y轴距离
                .setPrivacyAlertContentVerticalMargin(6)
                // 设置按钮的内容文字大小
                .setPrivacyAlertBtnTextSize(18)
                // 设置按钮的宽度
                .setPrivacyAlertBtnWidth(260)
                // 设置按钮的高度
                .setPrivacyAlertBtnHeigth(50)
                // 设置按钮左右的距离
                .setPrivacyAlertBtnHorizontalMargin(DisplayUtil.dpToPx(AppMain.getContext(), 30.0F))
                // 设置按钮y轴的距离
                .setPrivacyAlertBtnVerticalMargin(DisplayUtil.dpToPx(AppMain.getContext(), 14.0F))
                // 设置按钮内容的位置
                .setPrivacyAlertBtnGrivaty(new int[]{Gravity.CENTER})
                // 设置按钮文字的颜色
                .setPrivacyAlertBtnTextColor(UiUtils.getColorById(R.color.white))
                // 设置按钮的背景
                .setPrivacyAlertBtnBackgroundImgDrawable(UiUtils.getDrawableById(AppMain.getContext(), R.drawable.shape_00d176_void_25))
                // 设置基本文本颜色
                .setPrivacyAlertContentBaseColor(UiUtils.getColorById(R.color.color_ACB4C4))
                // 协议1颜色
                .setPrivacyAlertOneColor(dark_green)
                // 协议2颜色
                .setPrivacyAlertTwoColor(dark_green)
                // 协议3颜色
                .setPrivacyAlertThreeColor(dark_green)
                // 设置授权弹窗标题栏的背景色
                .setPrivacyAlertTitleBackgroundColor(bg_color)
                // 设置授权弹窗内容栏的背景色
                .setPrivacyAlertContentBackgroundColor(bg_color)
                // 设置授权弹窗的背景色
                .setPrivacyAlertBackgroundColor(bg_color)
                // 设置隐私条款默认的选择状态即默认是否勾选
                .setPrivacyState(false)
                // 隐私条款-运营商前文字
                .setPrivacyBefore(UiUtils.getStringById(null, R.string.activity_one_click_login_privacy_before_text))

                // 设置复选框示性按钮是否隐藏
                .setCheckboxHidden(false)
                // 设置复选框示性按钮未选中时候的图片
                .setUncheckedImgPath("no_prompt_off_round")
                // 设置复选框示性按钮选中时候的图片
                .setCheckedImgPath("no_prompt_on_round")

                // 设置屏幕的方向：随传感器变化的竖屏
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                .create();
        // 设置UI界面信息
        authHelper.setAuthUIConfig(authUIConfig);
        // Adds a custom layout over the SDK page, with a close button, an other-login link and
        // trial text from SundryConfigLoader.
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.layout_one_click_login, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(final View contentView) {
                        ((ImageView) findViewById(R.id.image_view_close)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_ONECLICK_CLICK, "back");
                                // The close button records "oneclick_back" as the pending account,
                                // while the other-login link below records "oneclick"; apart from
                                // the statistics label, the two paths are the same.
                                LoginNavigator.setPendingAccount("oneclick_back");
                                // finishWithResult reopens normal login and finishes this
                                // activity, then the SDK page is dismissed; the finish call after
                                // it repeats that step.
                                finishWithResult();
                                authHelper.quitLoginPage();
                                ActivityOneClickPreLogin.this.finish();
                            }
                        });

                        // 其他登录方式
                        findViewById(R.id.text_other_login).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_ONECLICK_CLICK, "switch");
                                LoginNavigator.setPendingAccount("oneclick");
                                finishWithResult();
                                authHelper.quitLoginPage();
                                ActivityOneClickPreLogin.this.finish();
                            }
                        });

                        ((TextView) findViewById(R.id.text_view_free_vip)).setText(SundryConfigLoader.getSundryConfig().getTrialDescLoginPage());
                    }
                }).build());
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close button and does not call super, so the default back handling never
        // runs.
        UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.PAGE_LOGIN_ONECLICK_CLICK, "back");
        LoginNavigator.setPendingAccount("oneclick_back");
        finishWithResult();
        authHelper.quitLoginPage();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the source flag and screen sizes must be set before the prefetch callback
        // builds the page, and authHelper must exist before prefetchLoginPage uses it.
        super.onCreate(savedInstanceState);
        checkHuaweiSource();
        loadScreenWidths();
        initAuthHelper();
        prefetchLoginPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared static reference makes getCurrentActivity return null after this
        // screen is destroyed, even while the login page itself is still alive.
        if (currentActivityRef != null) {
            currentActivityRef.clear();
        }
        clearAuthCallbacks();
    }

    /**
     * 回到普通登录界面，并关闭当前界面
     */
    public void finishWithResult() {
        // Example: with fromHuaweiLogin set and the stored page alive, returnToLoginPage gets that
        // page and true; if the page is gone or was never stored, it gets null and false. Without
        // the flag, openLoginPage is called with this activity. All three paths end with finish.
        if (fromHuaweiLogin) {
            Activity from = getCurrentActivity();
            if (UiUtils.isActivityGone(from)) {
                // 此界面没有from的页面句柄，则需要重新去拉起页面
                ActivityUserAccount.returnToLoginPage(null, 2, false);
            } else {
                // 此界面有from的页面句柄，则直接进行回退
                ActivityUserAccount.returnToLoginPage(from, 2, true);
            }
        } else {
            ActivityUserAccount.openLoginPage(this);
        }
        finish();
    }

    /**
     * tokenFailed becomes true once any token result is acted on, success included.
     */
    private boolean isTokenFailed() {
        return tokenFailed;
    }

    private void setTokenFailed(boolean failed) {
        tokenFailed = failed;
    }

    private String getToken() {
        return token;
    }

    private void setToken(String token) {
        this.token = token;
    }

    /**
     * 一键登录
     */
    private static class OneClickLoginCallback extends PasswordLoginCallback {
        private static final String callbackTag = "OneClickLoginCallBack";
        /**
         * Keeps its own copy of the constructor's source for reportAuthResult; handleLoginResult
         * builds this callback with null.
         */
        private final String source2;

        public OneClickLoginCallback(@Nullable Activity from, int type, String source) {
            super(from, type, source);
            this.source2 = source;
        }

        @Override
        protected void reportAuthResult(boolean authOk) {
            // Reports the outcome as "yes" or "no" under login way "oneclick"; only a success also
            // posts loginSucceeded.
            StatisticEvents.reportLoginSuccess(context, "oneclick", authOk ? "yes" : "no", source2);
            if (authOk) {
                AppEventReporter.getInstance().postEvent("loginSucceeded");
            }
        }

        @Override
        public String getLogTag() {
            return callbackTag;
        }

        @Override
        protected void onResponse(@NonNull Response2 response) {
            // A null body is left as it is and nothing is decrypted.
            if (null == response.body) return;
            // Only 2xx codes have their body decrypted in place with CipherUtils' token key: 200
            // and 201 are decrypted, while 300 and 404 keep the raw body.
            if (response.code >= HttpURLConnection.HTTP_OK && response.code < HttpURLConnection.HTTP_MULT_CHOICE) {
                response.body = CipherUtils.decryptWithKey(CipherUtils.getToken(), response.body);
            }
        }
    }
}
