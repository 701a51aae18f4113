/*
 * Runs the account settings screen for the signed-in user: phone number, password, QQ, WeChat and
 * Huawei bindings, real-name verification and account cancellation. onCreate builds the items, and
 * each onResume re-reads LocalUserInfo from AccountManager to recompute the bound flags and which
 * items are visible. A bind click stores the platform in the static pendingBindType, registers a
 * ThirdPartyLoginObserver and starts the platform login. The observer sends the login result to
 * AccountApi.bindOrUnbindVendor, and ThirdPartyBindCallback turns the HTTP and result codes into
 * dialogs or toasts. On success it hands off to FragmentUserAccount and then refreshes the items.
 */
package cn.valnetia.gamemaster.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import accel.AccelManager;
import auth.RealNameAuthResult;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.BindFailDialog;
import cn.valnetia.gamemaster.dialog.CenteredDialog3;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.dialog.realnameauth.RealNameAuthDialog;
import cn.valnetia.gamemaster.dialog.realnameauth.RealNameAuthObservable;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.facerecognition.FaceRecognitionManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.FragmentUserAccount;
import cn.valnetia.gamemaster.ui.user.LoginManager;
import cn.valnetia.gamemaster.ui.user.ThirdPartyLoginHandler;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;
import cn.valnetia.gamemaster.ui.view.SettingItemLayout;
import cn.valnetia.gamemaster.ui.view.WebUrls;
import cn.valnetia.gamemaster.wxapi.AppNotInstalledException;

import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;

import login.LoginPlatform;
import login.LoginResult;

/**
 * The bound flags and view items are instance state. The items are only assigned in initView, so
 * every method that touches them needs onCreate to have run first.
 */
public class ActivityUserSetting extends ActivityBase {
    /**
     * 入口动作为 "GAME_SUBSCRIBE" 时, 进入后自动点击微信绑定, 绑定成功后设置结果并关闭页面
     */
    private String entryAction;

    /**
     * Static, so it is shared by every instance of this screen. It is set just before a QQ or
     * WeChat login starts. The observer reads it to map fields and pick the vendor, and the bind
     * callback reads it for conflict dialogs and WeChat reporting. Nothing in this class clears
     * it, so it keeps the last platform started.
     */
    private static LoginPlatform pendingBindType;

    /**
     * These flags are recomputed in applyAccountInfo; a platform counts as bound when its uid is
     * non-empty. The click listener reads them to choose between the unbind dialog and a new
     * login.
     */
    private boolean hasPassword;
    private boolean qqBound;
    private boolean wechatBound;
    private boolean huaweiBound;

    private SettingItemLayout passwordItem;
    private SettingItemLayout phoneItem;
    private SettingItemLayout qqItem;

    private SettingItemLayout wechatItem;
    private SettingItemLayout huaweiItem;

    private SettingItemLayout cancelAccountItem;
    private SettingItemLayout realNameAuthItem;

    private TextView rightDetailView;
    /**
     * Only the QQ click path assigns this. onActivityResult forwards every request code other than
     * 10000 to it.
     */
    private LoginManager.ActivityResultHandler activityResultHandler;
    private UserStateListener userStateListener;
    /**
     * Non-null while a login result is awaited. registerLoginObserver checks it to avoid
     * registering twice, and unregisterAndClear and onDestroy reset it.
     */
    private ThirdPartyLoginObserver loginObserver;

    /**
     * A single listener is shared by all items, and setItemBound reuses it to make the real-name
     * item clickable again.
     */
    private View.OnClickListener itemClickListener;

    /**
     * Acts only when the screen was opened with the GAME_SUBSCRIBE entry action. It is called
     * after a bind or unbind succeeds, so the caller receives RESULT_OK. The account refresh that
     * follows in onSuccess still runs on the finishing activity.
     */
    private void finishWithResult() {
        if ("GAME_SUBSCRIBE".equals(entryAction)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * This runs from initView during onCreate, before onResume has set wechatBound. wechatBound
     * still holds its default false, so this click always takes the bind path and starts the
     * WeChat login.
     */
    private void clickWechatIfSubscribe() {
        if ("GAME_SUBSCRIBE".equals(entryAction)) {
            wechatItem.performClick();
        }
    }

    /**
     * The item is shown only when AccelManager enables real-name checks, local user info exists,
     * and the config switch equals exactly 2. It is called from onResume and from
     * UserStateListener, so it re-reads all three inputs each time.
     */
    private void setupRealNameAuth() {
        int realNameSwitch = SundryConfigLoader.getSundryConfig().getRealNameAuthSwitch();
        realNameAuthItem = findViewById(R.id.layout_real_name_auth);

        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        if (AccelManager.getInstance().isRealNameEnabled() &&
                null != userInfo &&
                realNameSwitch == 2) {
            realNameAuthItem.setVisibility(View.VISIBLE);
            // A status of 0 passes true, which attaches the click listener. Any other status shows
            // the has-auth text and disables the item.
            boolean isRealNameReq = userInfo.getIdentityStatus() == 0;
            setItemBound(realNameAuthItem, isRealNameReq);
        } else {
            realNameAuthItem.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a notice in which the keyword is coloured and opens the help center when tapped. The
     * whole notice is hidden when acceleration is disabled.
     */
    private void setupRightDetail() {
        rightDetailView = findViewById(R.id.tv_right_detail);
        if (!AccelManager.getInstance().isAccelEnabled()) {
            rightDetailView.setVisibility(View.GONE);
            return;
        }
        Resources resources = getResources();
        String rawText = resources.getString(R.string.right_detail_after_account_change);
        String keyWord = resources.getString(R.string.right_detail_h5_page_btn);
        String actualText = String.format(rawText, keyWord);
        int keyWordColor = resources.getColor(R.color.color_00D176);

        SpannableString spannableString = new SpannableString(actualText);

        // The keyword is inserted through %s, so indexOf finds it inside the formatted text. For
        // example, raw "A %s B" with keyword "help" gives "A help B", keyStart 2 and keyEnd 6.
        // setSpan needs a non-negative start, so the raw string must keep its placeholder.
        int keyStart = actualText.indexOf(keyWord);
        int keyEnd = keyStart + keyWord.length();
        //字符串点击
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                //跳转至帮助中心界面
                String url = WebUrls.getBaseUrl(ActivityUserSetting.this) + "&page=faqdesc&item=QC2#/faqdesc?";
                ActivityWeb.startWebPage(ActivityUserSetting.this, url, R.string.activity_label_help_center, false);
            }

            // super is not called, so the span keeps the keyword colour instead of the default
            // link colour and underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(keyWordColor);
            }
        };
        spannableString.setSpan(clickableSpan, keyStart, keyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(keyWordColor);
        spannableString.setSpan(colorSpan, keyStart, keyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        rightDetailView.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        rightDetailView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When shouldReport is true, a dialog shows the error code; otherwise a toast shows msg.
     * Callers in this class pass isBind as shouldReport, so bind failures get the dialog and
     * unbind failures get the toast.
     */
    public static void showBindError(Activity activity, String msg, int errCode, boolean shouldReport) {
        if (shouldReport) {
            showBindFailCode(activity, errCode);
        } else {
            ToastUtil.showToast(msg);
        }
    }

    /**
     * Starts the login for the given platform again. The QQ branch casts context to Activity, and
     * the Huawei branch runs only when context is an Activity. A missing WeChat app becomes a
     * toast. Platforms without a case do nothing. The handler returned by loginQq is not stored
     * here.
     */
    private static void startBindByType(Context context, LoginPlatform type, boolean shouldReport) {
        switch (type) {
            case WEIXIN:
                try {
                    LoginManager.instance.loginWeixin(context, true);
                } catch (AppNotInstalledException e) {
                    ToastUtil.showToast(e.getMessage());
                }
                return;
            case WEIBO:
                LoginManager.instance.loginWeibo();
                return;
            case QQ:
                LoginManager.instance.loginQq((Activity) context, true);
                return;
            case HUAWEI:
                if (context instanceof Activity) {
                    LoginManager.instance.loginHuawei((Activity) context, shouldReport);
                }
        }
    }

    /**
     * Wraps the outcome in an AuthCallback and passes the server result to
     * FragmentUserAccount.handleUserLoginResult, along with whether the local user has a
     * third-party nickname. On success it sends the bind or unbind statistic, shows a toast,
     * finishes the screen if needed, and re-applies the current LocalUserInfo.
     */
    private void bindOrUnbindAccount(UserLoginResult result, boolean isBind) {
        AuthDialogHelper.AuthCallback authCallback = new AuthDialogHelper.AuthCallback() {
            @Override
            public boolean shouldCancel() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public void onAuthResult(int resultCode) {
                String msg = String.format(getString(R.string.account_message_unbind_failed_with_code), resultCode);
                // isBind is passed as shouldReport, so a failed bind shows the code dialog and a
                // failed unbind shows the toast.
                showBindError(ActivityUserSetting.this, msg, resultCode, isBind);
            }

            @Override
            public void onSuccess() {
                int msgId = isBind ? R.string.account_message_bind_success : R.string.account_message_unbind_success;
                String msg = getString(msgId);
                String eventName = isBind ? UmengStatistic.StatisticEvent.ACCOUNT_THIRDPARTY_BIND_SUCCEED.getEventName() : UmengStatistic.StatisticEvent.ACCOUNT_THIRDPARTY_UNBIND_SUCCEED.getEventName();
                UmengStatistic.sendEventByName(ActivityUserSetting.this, eventName);
                ToastUtil.showToast(msg);
                finishWithResult();
                LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
                if (null != userInfo) {
                    applyAccountInfo(userInfo);
                }
            }
        };
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        boolean isNick = userInfo != null && userInfo.hasThirdPartNickName();
        FragmentUserAccount.handleUserLoginResult(this, result, isNick, authCallback);
    }

    /**
     * Handles an HTTP 409 response. A body with result code 136 or 137 shows the sign-in dialog.
     * Code 133 shows the fail dialog with a contact-support button. Any other code, or no body at
     * all, shows the fail dialog without that button. For example, 133 sets shouldShowHistoryFail
     * to true.
     */
    public static void handleBindConflict(Activity activity, Response2 response, LoginPlatform loginPlatform, boolean shouldReport) {
        boolean shouldShowHistoryFail = false;
        if (response.body != null) {
            UserLoginResult result = new UserLoginResult(response.body);
            int resultCode = result.getResultCode();

            if (resultCode == 136 || resultCode == 137) {
                // 继续走弹窗的逻辑
                showThirdPartyBoundDialog(activity, resultCode);
                return;
            }
            shouldShowHistoryFail = (resultCode == 133);
        }
        showBindFailDialog(activity, loginPlatform, shouldShowHistoryFail, shouldReport);
    }

    /**
     * Dispatches clicks by view id. The lint suppression is there because resource ids used as
     * switch cases are not guaranteed to be compile-time constants.
     */
    private class ItemClickListener implements View.OnClickListener {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_real_name_auth:
                    boolean isFaceRecognitionSwitchOn = FaceRecognitionManager.getInstance().needsFaceRecognition();
                    // The third argument is 1 only when FaceRecognitionManager reports that face
                    // recognition is needed, and 0 otherwise.
                    RealNameAuthDialog.startAuth(ActivityUserSetting.this, 0, isFaceRecognitionSwitchOn ? 1 : 0, null);
                    break;
                case R.id.item_phone_number:
                    // With a phone already bound, an active contract status blocks any change with
                    // a toast; otherwise a confirmation dialog comes before the change flow.
                    // Without a bound phone, ActivityUserAccount opens directly with code 4.
                    if (AccountManager.isPhoneBound()) {
                        if (UserAuthManager.isContractStatusActive()) {
                            ToastUtil.showStringResToast(R.string.toast_can_not_change_bind);
                            return;
                        }
                        showChangePhoneDialog();
                    } else {
                        ActivityUserAccount.start(ActivityUserSetting.this, 4, false);
                    }
                    break;
                case R.id.item_password:
                    // hasPassword is set in applyAccountInfo and selects code 5 or code 10 for
                    // ActivityUserAccount.
                    if (hasPassword) {
                        ActivityUserAccount.start(ActivityUserSetting.this, 5, false);
                    } else {
                        ActivityUserAccount.start(ActivityUserSetting.this, 10, false);
                    }
                    break;
                case R.id.item_qq:
                    if (qqBound) {
                        showUnbindDialog(LoginPlatform.QQ);
                    } else {
                        // The platform is recorded and the observer registered before the login
                        // starts, so the callback knows which LoginResult fields to read. The
                        // returned handler is kept for onActivityResult.
                        pendingBindType = LoginPlatform.QQ;
                        registerLoginObserver();
                        activityResultHandler = LoginManager.instance.loginQq(ActivityUserSetting.this, true);
                    }
                    break;
                case R.id.item_wechat:
                    if (wechatBound) {
                        showUnbindDialog(LoginPlatform.WEIXIN);
                    } else {
                        try {
                            // If the app is not installed, the exception comes after
                            // pendingBindType and the observer are already set. The observer then
                            // stays registered until a later login result or onDestroy.
                            pendingBindType = LoginPlatform.WEIXIN;
                            registerLoginObserver();
                            LoginManager.instance.loginWeixin(ActivityUserSetting.this, true);
                        } catch (AppNotInstalledException e) {
                            ToastUtil.showToast(e.getMessage());
                        }
                    }
                    break;
                case R.id.item_huawei:
                    // The Huawei item only offers unbinding; clicking it while unbound does
                    // nothing.
                    if (huaweiBound) {
                        showUnbindDialog(LoginPlatform.HUAWEI);
                    }
                    break;
                case R.id.layout_cancel_account:
                    UmengStatistic.sendEventByName(ActivityUserSetting.this, UmengStatistic.StatisticEvent.ACCOUNTSETTING_PAGE_DELETEACCOUNT_CLICK.getEventName());
                    ActivityWeb.startWebPage(ActivityUserSetting.this, String.format("%s%s", WebUrls.getBaseUrl(ActivityUserSetting.this), "page=cancelaccount"), R.string.user_setting_cancel_account_text, false);
                    break;
            }
        }
    }

    /**
     * Callers pass the bound flags, so a bound platform shows the unbind label and an unbound one
     * shows the binding label.
     */
    private void updateBindDescriptions(boolean unbindQq, boolean unbindWechat) {
        qqItem.setDescription(unbindQq ? getString(R.string.text_account_unbind) : getString(R.string.setting_phone_binding));
        wechatItem.setDescription(unbindWechat ? getString(R.string.text_account_unbind) : getString(R.string.setting_phone_binding));
    }

    /**
     * Used for the real-name item. true attaches the shared click listener; false shows the
     * has-auth text, removes the listener and hides the arrow.
     */
    private void setItemBound(SettingItemLayout item, boolean isBound) {
        if (isBound) {
            item.setOnClickListener(itemClickListener);
        } else {
            item.setDescription(getString(R.string.real_name_auth_activity_more_has_auth));
            item.setOnClickListener(null);
            item.setRightArrowVisibility(false);
        }
    }

    /**
     * Finds the items and attaches the shared listener. The cancel item is shown and clickable
     * only when AccelManager allows cancellation. This must run before onResume, which reads every
     * item field.
     */
    private void initView() {
        itemClickListener = new ItemClickListener();

        passwordItem = findViewById(R.id.item_password);
        passwordItem.setOnClickListener(itemClickListener);

        phoneItem = findViewById(R.id.item_phone_number);
        phoneItem.setOnClickListener(itemClickListener);

        qqItem = findViewById(R.id.item_qq);
        qqItem.setOnClickListener(itemClickListener);

        wechatItem = findViewById(R.id.item_wechat);
        wechatItem.setOnClickListener(itemClickListener);
        boolean accelEnabled = AccelManager.getInstance().isAccelEnabled();
        // This sits after qqItem and wechatItem are assigned, because setBindItemsVisible
        // dereferences both of them.
        if (!accelEnabled) {
            setBindItemsVisible(false, false);
        }
        huaweiItem = findViewById(R.id.item_huawei);
        huaweiItem.setOnClickListener(itemClickListener);

        cancelAccountItem = findViewById(R.id.layout_cancel_account);
        cancelAccountItem.setVisibility(AccelManager.getInstance().isCancelAccountAllowed() ? View.VISIBLE : View.GONE);
        cancelAccountItem.setOnClickListener(AccelManager.getInstance().isCancelAccountAllowed() ? itemClickListener : null);
        // This comes after itemClickListener is attached to wechatItem, because performClick needs
        // a listener in place.
        clickWechatIfSubscribe();
        setupRightDetail();
    }

    /**
     * Returns false when there is no session or its session id is empty, and finishes the caller
     * first if finish is set. Otherwise it sends AccountApi.deleteSession with that id and returns
     * true. So true means only that the request was sent; BindResultCallback handles the result
     * later.
     */
    public static boolean fetchUserInfo(Activity callerActivity, AccountManager.LogoutReason callback, boolean finish, boolean activityValid) {
        AccountManager accountManager = AccountManager.getInstance();
        UserSession session = accountManager.getUserSession();
        if (null == session) {
            if (finish) {
                callerActivity.finish();
            }
            return false;
        }

        String accessToken = session.getSessionId();
        if (TextUtils.isEmpty(accessToken)) {
            if (finish) {
                callerActivity.finish();
            }
            return false;
        }

        AccountApi.deleteSession(accessToken, new ActivityUserSetting.BindResultCallback(callerActivity, callback, finish, activityValid));
        return true;
    }

    /**
     * 显示号码更换弹窗
     */
    private void showChangePhoneDialog() {
        // The positive button opens ActivityUserAccount with code 6. Touching outside does not
        // close the dialog, so the user must pick a button.
        StyledDialog dialog = new StyledDialog(this);
        dialog.setTitle(R.string.change_number_dialog_title);
        dialog.setMessageRes(R.string.change_number_dialog_message);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        dialog.setPositiveButton(R.string.change_number_dialog_positive_button, (dialogInterface, i) -> {
            ActivityUserAccount.start(ActivityUserSetting.this, 6, false);
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns without showing anything if the activity is already gone. Otherwise it formats the
     * code into the message, so the user sees the exact failure code.
     */
    public static void showBindFailCode(Activity activity, int code) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        Resources resources = activity.getResources();
        CenteredDialog3 dialog = new CenteredDialog3(activity);
        dialog.setTitle(resources.getString(R.string.bind_fail_dialog_title));
        String message = resources.getString(R.string.bind_fail_dialog_message);
        dialog.setMessage(String.format(message, code));
        dialog.setPositiveButton(R.string.ok, (dialog1, which) -> dialog1.dismiss());

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The account name comes from the platform and stays empty for any other platform. isShow adds
     * a contact-support button that opens the help category page, and shouldReport is passed on to
     * setFailMessage.
     */
    private static void showBindFailDialog(Activity activity, LoginPlatform loginPlatform, boolean isShow, boolean shouldReport) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        BindFailDialog dialog = new BindFailDialog(activity);
        dialog.setTitle(R.string.bind_fail_dialog_title);

        String bindAccountName = "";
        if (LoginPlatform.QQ == loginPlatform) {
            bindAccountName = activity.getString(R.string.text_account_qq);
        } else if (LoginPlatform.WEIXIN == loginPlatform) {
            bindAccountName = activity.getString(R.string.text_account_wechat);
        } else if (LoginPlatform.HUAWEI == loginPlatform) {
            bindAccountName = activity.getString(R.string.text_account_huawei);
        }
        dialog.inflateCustomView(R.layout.dialog_bind_fail_of_has_bind_history_layout);
        dialog.setFailMessage(activity, bindAccountName, isShow, shouldReport);
        if (isShow) {
            dialog.setNegativeButton(R.string.bind_account_fail_dialog_contact_consumer_service,
                    (dialogInterface, i) -> openCategoryHelp(activity, dialogInterface, i));
        }
        dialog.setPositiveButton(R.string.ok, ActivityUserSetting::dismissOkDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The parameters match the dialog click listener shape, so the method can be called from the
     * negative button's lambda.
     */
    private static void openCategoryHelp(Activity activity, DialogInterface dialogInterface, int i) {
        ActivityWeb.startWebPage(activity, WebUrls.getBaseUrl(activity) + "page=category", R.string.activity_label_help_center, false);
    }

    /**
     * 显示绑定提示弹窗
     */
    private static void showThirdPartyBoundDialog(Activity activity, int resultCode) {
        // resultCode 136 selects the message for a third-party account that is already signed in.
        // The only other value callers pass, 137, selects the current-account message.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        StyledDialog dialog = new StyledDialog(activity);
        dialog.setTitle(R.string.dialog_bind_fail_title);

        int messageRes = resultCode == 136 ?
                R.string.dialog_bind_fail_by_third_part_account_in_sign :
                R.string.dialog_bind_fail_by_current_account_in_sign;

        dialog.setMessageRes(messageRes);
        dialog.setPositiveButton(R.string.dialog_bind_fail_confirm_btn, (dialogInterface, i) -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Does nothing when the user is logged out, so confirmUnbind can always expect a session.
     * Platforms without a case keep the generic third-party name. The format receives the name
     * twice along with two coloured fragments. Unbind sits on the negative button and cancel on
     * the positive one.
     */
    private void showUnbindDialog(LoginPlatform loginPlatform) {
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        StyledDialog dialog = new StyledDialog(this);
        dialog.setTitle(R.string.unbind_account_dialog_title);
        String loginMethodName = getString(R.string.text_third_part_account);
        if (LoginPlatform.QQ == loginPlatform) {
            loginMethodName = getString(R.string.text_account_qq);
        } else if (LoginPlatform.WEIXIN == loginPlatform) {
            loginMethodName = getString(R.string.text_account_wechat);
        } else if (LoginPlatform.HUAWEI == loginPlatform) {
            loginMethodName = getString(R.string.text_account_huawei);
        }
        String colorMsg1 = getString(R.string.unbind_account_dialog_color_message1);
        String colorMsg2 = getString(R.string.unbind_account_dialog_color_message2);
        dialog.setMessage(String.format(getString(R.string.unbind_account_dialog_message),
                loginMethodName, colorMsg1, loginMethodName, colorMsg2));
        dialog.setNegativeButton(R.string.text_account_unbind, (dialog1, which) -> {
            confirmUnbind(loginPlatform, dialog1, which);
        });
        dialog.setPositiveButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Chooses the stored uid and vendor string for the platform. If there is no local user info,
     * or the platform has no case, empty strings are still sent. getUserSession is dereferenced
     * without a check; showUnbindDialog's login check is what precedes this.
     */
    private void confirmUnbind(LoginPlatform loginPlatform, DialogInterface dialogInterface, int i) {
        AccountManager accountManager = AccountManager.getInstance();
        String thirdPartCode = "", vendor = "";
        LocalUserInfo userInfo = accountManager.getLocalUserInfo();
        if (null != userInfo) {
            if (LoginPlatform.QQ == loginPlatform) {
                thirdPartCode = userInfo.getQqUid();
                vendor = "qq";
            } else if (LoginPlatform.WEIXIN == loginPlatform) {
                thirdPartCode = userInfo.getWeChatUid();
                vendor = "weixin";
            } else if (LoginPlatform.HUAWEI == loginPlatform) {
                thirdPartCode = userInfo.getHuaweiUid();
                vendor = "huawei";
            }
        }
        AccountApi.bindOrUnbindVendor(false, thirdPartCode, null,
                accountManager.getUserSession().getAccessToken(), vendor, new ThirdPartyBindCallback(this, false));
    }
    private static void dismissOkDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void setBindItemsVisible(boolean isQqVisible, boolean isWechatVisible) {
        qqItem.setVisibility(isQqVisible ? View.VISIBLE : View.GONE);
        wechatItem.setVisibility(isWechatVisible ? View.VISIBLE : View.GONE);
    }

    private void setHuaweiVisible(boolean isHuaweiVisible) {
        huaweiItem.setVisibility(isHuaweiVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the masked number when a phone is bound, and otherwise the binding prompt. The
     * password item appears only with a bound phone and a settable password. Its title depends on
     * hasPassword, which applyAccountInfo sets before calling this method.
     */
    private void updatePhoneItem(LocalUserInfo userInfo) {
        phoneItem.setDescription(AccountManager.isPhoneBound() ? UiUtils.maskPhoneNumber(userInfo.getPhoneNumber()) : UiUtils.getStringById(this, R.string.setting_phone_binding));

        boolean passwordAllowSwitch = AccountManager.isPhoneBound() && AccelManager.getInstance().isPasswordSettable();
        passwordItem.setVisibility(passwordAllowSwitch ? View.VISIBLE : View.GONE);
        if (passwordAllowSwitch) {
            Resources resources = getResources();
            String passwordItemText = hasPassword ? resources.getString(R.string.setting_modify_password) : resources.getString(R.string.setting_set_password);
            passwordItem.setTitle(passwordItemText);
        }
    }

    /**
     * Recomputes every bound flag from the stored uids before refreshing the items, because the
     * click listener depends on those flags. The Huawei item is shown only when Huawei is bound
     * and the user did not log in through Huawei.
     */
    private void applyAccountInfo(LocalUserInfo userInfo) {
        phoneItem.setClickable(true);

        hasPassword = userInfo.hasPassword();
        qqBound = !TextUtils.isEmpty(userInfo.getQqUid());
        wechatBound = !TextUtils.isEmpty(userInfo.getWeChatUid());
        huaweiBound = !TextUtils.isEmpty(userInfo.getHuaweiUid());

        updatePhoneItem(userInfo);
        updateBindDescriptions(qqBound, wechatBound);
        setHuaweiVisible(LoginPlatform.HUAWEI != userInfo.getThirdPartCode() && huaweiBound);
    }
    /**
     * Reports only WeChat bind attempts, recording the HTTP code. For example, a WeChat bind that
     * gets 409 sends binding_result "409". Unbinds and other platforms send nothing.
     */
    private static void reportWechatBindingResult(boolean isBind, LoginPlatform pendingBind, int code) {
        if (isBind && pendingBind == LoginPlatform.WEIXIN) {
            final HashMap<String, String> map = new HashMap<>(4);
            map.put("binding_result", String.valueOf(code));
            UmengStatistic.sendEventWithMap(AppMain.getContext(), "wechat_binding_result", map);
        }
    }

    /**
     * Registers at most one observer. Repeated bind clicks reuse the one already waiting.
     */
    private void registerLoginObserver() {
        if (null == loginObserver) {
            loginObserver = new ThirdPartyLoginObserver(this);
            LoginManager.instance.registerObserver(loginObserver);
        }
    }

    /**
     * Request code 10000 goes to RealNameAuthObservable together with RealNameAuthResult's data,
     * and the flag passed is true exactly when resultCode is RESULT_OK. Any other code goes to the
     * QQ login handler, if one was stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10000) {
            if (activityResultHandler != null) {
                activityResultHandler.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            boolean isCancel = (resultCode == Activity.RESULT_OK);
            RealNameAuthObservable.getInstance().dispatchResult(isCancel, RealNameAuthResult.getData());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        setTitle(R.string.activity_label_account_setting);
        // A missing extra leaves entryAction null, so neither GAME_SUBSCRIBE branch runs.
        entryAction = getIntent().getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        initView();
        // 实名认证状态变化时刷新实名认证项
        userStateListener = new UserStateListener();
        AccountManager.getInstance().addListener(userStateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(userStateListener);
        if (null != loginObserver) {
            LoginManager.instance.unregisterObserver(loginObserver);
            loginObserver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user is sent away before any item is read, because the items below describe
        // the current account.
        if (!AccountManager.isLoggedIn()) {
            finish();
            return;
        }
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        if (null != userInfo) {
            LoginPlatform type = userInfo.getThirdPartCode();

            //accelEnabled为true 才刷新
            boolean accelEnabled = AccelManager.getInstance().isAccelEnabled();
            if (accelEnabled && !LoginPlatform.HUAWEI.equals(type)) {
                // By Java precedence each argument is type == null || (type is not that platform
                // && phone bound). With a null type, both items are visible. With WeChat login and
                // a bound phone, QQ is visible and WeChat hidden. With QQ login and no phone, both
                // are hidden.
                setBindItemsVisible(
                        type == null || !(type.equals(LoginPlatform.QQ)) && AccountManager.isPhoneBound(),
                        type == null || !(type.equals(LoginPlatform.WEIXIN)) && AccountManager.isPhoneBound()
                );
            } else {
                setBindItemsVisible(false, false);
            }
            applyAccountInfo(userInfo);
        }
        // This runs even without user info; setupRealNameAuth then hides the item itself.
        setupRealNameAuth();
    }

    /**
     * Refreshes only the real-name item when user info changes. The bind items wait for the next
     * onResume.
     */
    private class UserStateListener extends AccountManager.AccountListener {
        @Override
        public void onUserInfoChanged(LocalUserInfo userInfo) {
            setupRealNameAuth();
        }
    }

    /**
     * Handles the deleteSession response. The activity is given to NetCallback only when
     * withActivity is true. EventDispatcher receives -1 for an empty response, -2 for a network
     * error and 0 for success.
     */
    private static class BindResultCallback extends NetCallback {
        private final Activity activity;
        private final AccountManager.LogoutReason resultCallback;
        private final boolean finishOnSuccess;

        BindResultCallback(Activity activity, AccountManager.LogoutReason resultCallback, boolean finishOnSuccess, boolean withActivity) {
            super(withActivity ? activity : null);
            this.activity = activity;
            this.resultCallback = resultCallback;
            this.finishOnSuccess = finishOnSuccess;
        }

        @Override
        protected void onEmptyResponse() {
            EventDispatcher.notifyCodeChanged(-1);
        }

        @Override
        public void onNetworkError() {
            EventDispatcher.notifyCodeChanged(-2);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // If the local user logged in through a third-party platform, that login starts again,
            // with finishOnSuccess as shouldReport. For example, platform WEIXIN with
            // finishOnSuccess true starts the WeChat login and then finishes the activity. HUAWEI
            // starts the login but leaves the activity open.
            LoginPlatform platform = null;
            LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
            if (null != userInfo) {
                platform = userInfo.getThirdPartCode();
                if (platform != null) {
                    // 重新绑定
                    startBindByType(activity, platform, finishOnSuccess);
                }
            }
            AccountManager.handleLogoutReason(resultCallback);
            boolean isFinish = finishOnSuccess && (LoginPlatform.HUAWEI != platform);
            if (isFinish) {
                // getActivity comes from NetCallback, unlike the activity field, which always
                // holds the caller.
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            EventDispatcher.notifyCodeChanged(0);
        }
    }

    /**
     * A one-shot observer: it unregisters after its first result or failure. It keeps the activity
     * weakly, only to clear that activity's loginObserver field.
     */
    private final class ThirdPartyLoginObserver implements LoginManager.LoginCallback {
        private final WeakReference<ActivityUserSetting> activityRef;

        private ThirdPartyLoginObserver(ActivityUserSetting activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoginResult(LoginResult loginResult, boolean success) {
            String thirdPartCode = "", oAuthId = "", vendor = "";
            ActivityUserSetting activity = activityRef.get();
            ThirdPartyLoginHandler handler = new ThirdPartyLoginHandler(activity, loginResult);
            // An unsuccessful result goes to loginThirdPart through ThirdPartyLoginHandler instead
            // of binding.
            if (!success) {
                AccountApi.loginThirdPart(loginResult, handler);
            } else {
                // QQ and WeChat swap which LoginResult uid becomes the third-party code and which
                // becomes the OAuth id. Any other pending platform sends empty code, id and
                // vendor.
                if (LoginPlatform.QQ == pendingBindType) {
                    thirdPartCode = loginResult.thirdPartUid;
                    oAuthId = loginResult.anotherThirdPartUid;
                    vendor = "qq";
                } else if (LoginPlatform.WEIXIN == pendingBindType) {
                    thirdPartCode = loginResult.anotherThirdPartUid;
                    oAuthId = loginResult.thirdPartUid;
                    vendor = "weixin";
                }
                UserSession session = AccountManager.getInstance().getUserSession();
                // Without a session nothing is sent, but the observer is still cleared below.
                if (null != session) {
                    AccountApi.bindOrUnbindVendor(true, thirdPartCode, oAuthId,
                            session.getUserId(), vendor, new ThirdPartyBindCallback(ActivityUserSetting.this, true));
                }
            }
            unregisterAndClear();
        }

        @Override
        public void onLoginFailed() {
            unregisterAndClear();
        }

        private void unregisterAndClear() {
            LoginManager.instance.unregisterObserver(this);
            ActivityUserSetting activity = activityRef.get();
            // The field is cleared only if it still points to this observer, so a newer observer
            // registered in the meantime is kept.
            if (null != activity && activity.loginObserver == this) {
                activity.loginObserver = null;
            }
        }
    }

    /**
     * Handles the response for both binding and unbinding. The LoginExpiredCallback passed to
     * NetCallback takes care of expired logins.
     */
    private final class ThirdPartyBindCallback extends NetCallback {
        private final boolean isBindAction;

        private ThirdPartyBindCallback(Activity activity, boolean isBind) {
            super(activity, new NetCallback.LoginExpiredCallback(activity));
            isBindAction = isBind;
        }

        /**
         * A body with result code 0 moves on to bindOrUnbindAccount. A non-zero code shows the
         * code dialog for a bind, or a toast for an unbind. With no body, the HTTP code is
         * formatted into the bind-failed message. For example, a bind that gets 204 with no body
         * shows a dialog reporting 204.
         */
        private void handleBindResponse(Response2 response, boolean isBindAction) {
            if (null != response.body) {
                UserLoginResult result = new UserLoginResult(response.body);
                int errorCode = result.getResultCode();
                if (0 != errorCode) {
                    if (isBindAction) {
                        showBindFailCode(getActivity(), errorCode);
                    } else {
                        // Unbind failures map result codes 127, 132, 135 and 136 to fixed toasts.
                        // Other codes show the server's result code.
                        if (127 == errorCode) {
                            ToastUtil.showStringResToast(R.string.account_message_info_verify_error);
                        } else if (132 == errorCode) {
                            ToastUtil.showStringResToast(R.string.account_message_phone_already_bind);
                        } else if (135 == errorCode || 136 == errorCode) {
                            ToastUtil.showStringResToast(R.string.account_message_server_error);
                        } else {
                            String msg = String.format(getString(R.string.account_message_unbind_failed_with_code), errorCode);
                            ToastUtil.showToast(msg);
                        }
                    }
                    return;
                }
                bindOrUnbindAccount(result, isBindAction);
            } else {
                String msg = String.format(UiUtils.getStringById(getActivity(), R.string.account_message_bind_failed), response.code);
                ActivityUserSetting.showBindError(getActivity(), msg, response.code, isBindAction);
            }
        }

        @Override
        protected void onEmptyResponse() {
            super.onEmptyResponse();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // 200, 202 and 204 are treated as answered requests whose body decides the outcome.
            // 409 goes to the conflict handling, 500 gets a server-error message with the code,
            // and any other status gets the generic failure message.
            switch (response.code){
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_NO_CONTENT:
                    handleBindResponse(response, isBindAction);
                    break;
                case HttpURLConnection.HTTP_CONFLICT:
                    // Conflicts pass shouldReport as false, so handleBindConflict never uses the
                    // plain code dialog. The platform name comes from the shared pendingBindType.
                    handleBindConflict(getActivity(), response, pendingBindType, false);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    String msg = String.format("%s (code = %d)", getString(R.string.account_message_server_error), response.code);
                    showBindError(getActivity(), msg, response.code, isBindAction);
                    break;
                default:
                    String errorMsg = String.format(getString(R.string.account_message_unbind_failed_with_code), response.code);
                    showBindError(getActivity(), errorMsg, response.code, isBindAction);
                    break;
            }
            // This runs after every branch, including conflicts and server errors, so each WeChat
            // bind response is reported exactly once.
            reportWechatBindingResult(isBindAction, pendingBindType, response.code);
        }
    }
}
