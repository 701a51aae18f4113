/*
 * Backs the account settings screen: it shows the phone, password and third-party rows, and it
 * handles logging out. onResume reads the current UserInfo2 from UserSession and decides which
 * rows are visible. refreshView then caches hasPassword, hasQq and hasWechat, which ClickHandler
 * reads to choose between the set and modify paths or the bind and unbind paths. To bind, the
 * static currentMedia is set, a SocialAuthListener is registered with SocialLoginManager, and the
 * third-party login starts; a bind-mode login result calls AccountApi.bindThirdParty. Bind and
 * unbind replies go through BindResponseHandler to performThirdPartyBind, which runs
 * identification and then calls refreshView again. Logout calls AccountApi.logout, and
 * LogoutResponseHandler clears the local session.
 */
package cn.valnetia.gamemaster.usersetting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.SessionInfo;
import cn.valnetia.gamemaster.data.DalvolinLoginResponse;
import cn.valnetia.gamemaster.data.UserInfo2;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.BindFailDialog;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.network.http.ResponseData;
import cn.valnetia.gamemaster.network.http.ResponseHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.social.SOCIAL_MEDIA;
import cn.valnetia.gamemaster.social.SocialUser;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityOnLineService;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AccountFragmentBase;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.user.SocialLoginManager;
import cn.valnetia.gamemaster.ui.user.UserLoginHandler;
import cn.valnetia.gamemaster.ui.user.VipInfoUpdater;
import cn.valnetia.gamemaster.wxapi.WXApiException;

import com.dalvolin.common.data.DeviceInfo2;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

//个人设置Activity
public class ActivityUserSetting extends ActivityBase {

    /**
     * Set by the click handler just before a bind login starts. SocialAuthListener reads it to
     * decide which id goes into which request field, and BindResponseHandler reads it on HTTP 409
     * to name the account in the failure dialog. It is static, so it holds the last chosen media
     * across instances, and the unbind path never assigns it.
     */
    private static SOCIAL_MEDIA currentMedia;
    /**
     * Only the SOCIAL_MEDIA.QQ bind path assigns this; while it is null, onActivityResult drops
     * every result.
     */
    private SocialLoginManager.ActivityResultListener resultHandler;//（回调）处理登录返回
    /**
     * Non-null while a SocialAuthListener of this activity is registered with SocialLoginManager;
     * registerListener checks it to avoid registering twice, and SocialAuthListener.unregister
     * clears it.
     */
    private SocialAuthListener listener;
    private View phoneNumberItem;
    private View qqItem;
    private View wechatItem;
    private View passwordItem;
    private TextView phoneNumberText;
    private View gotoBindPhoneText;
    private TextView gotoBindQqText;
    private TextView gotoBindWechatText;
    private TextView gotoUnbindQqText;
    private TextView gotoUnbindWechatText;
    private TextView userMobileText;
    private TextView passwordText;
    private ImageView arrowImage;
    /**
     * These three flags are cached by refreshView and stay false until onResume finds user info;
     * the click handler relies on them instead of re-reading the session.
     */
    private boolean hasPassword;
    private boolean hasQq;
    private boolean hasWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        // Any non-null value of this extra shows the rebind toast; the string itself is never
        // inspected.
        Intent iStartFromWhich = getIntent();
        String back_to_bind = iStartFromWhich.getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        if (back_to_bind != null) {
            UiUtils.showToast(R.string.toast_rebind_third_part);
        }

        // 退出登录
        ClickHandler clickHandler = new ClickHandler();
        View v = findViewById(R.id.button_logout);
        v.setOnClickListener(clickHandler);

        // 密码
        passwordItem = findViewById(R.id.item_password);
        passwordItem.setOnClickListener(clickHandler);
        passwordText = (TextView) findViewById(R.id.text_password);

        //手机号
        phoneNumberItem = findViewById(R.id.item_phone_number);
        phoneNumberItem.setOnClickListener(clickHandler);
        // The phone text and the bind prompt are looked up inside the phone row, while the mobile
        // text and the arrow are looked up across the whole layout.
        phoneNumberText = (TextView) phoneNumberItem.findViewById(R.id.text_phone_number);
        gotoBindPhoneText = phoneNumberItem.findViewById(R.id.text_goto_bind);
        userMobileText = (TextView) findViewById(R.id.text_user_mobile);
        arrowImage = (ImageView) findViewById(R.id.img_arrow);

        // QQ
        qqItem = findViewById(R.id.item_qq);
        qqItem.setOnClickListener(clickHandler);
        gotoBindQqText = (TextView) findViewById(R.id.text_goto_bind_qq);
        gotoUnbindQqText = (TextView) findViewById(R.id.text_goto_unbind_qq);

        // 微信
        wechatItem = findViewById(R.id.item_wechat);
        wechatItem.setOnClickListener(clickHandler);
        gotoBindWechatText = (TextView) findViewById(R.id.text_goto_bind_wechat);
        gotoUnbindWechatText = (TextView) findViewById(R.id.text_goto_unbind_wechat);
    }

    /**
     * 界面可见时初始化控件显示
     */
    @Override
    protected void onResume() {
        // Without user info nothing is refreshed, so the rows keep their layout defaults and the
        // cached flags keep their last values.
        UserInfo2 userInfo = UserSession.getInstance().getUserInfo();
        if (userInfo != null) {
            SOCIAL_MEDIA media = userInfo.getSocialMedia();
            // With HUAWEI both third-party rows are hidden. Otherwise && binds tighter than ||, so
            // a row shows when media is null, or when media is not that row's own media and a
            // phone is bound. Example: a WEIXIN login with a bound phone shows the qqItem row but
            // hides the wechatItem row, and a WEIXIN login without a bound phone hides both.
            if(media != null && media.equals(SOCIAL_MEDIA.HUAWEI)){
                setThirdPartyVisible(false,false);
            }else{
                setThirdPartyVisible(media == null || !media.equals(SOCIAL_MEDIA.QQ) && AccountManager.isPhoneBound(),
                        media == null || !media.equals(SOCIAL_MEDIA.WEIXIN) && AccountManager.isPhoneBound());
            }
            refreshView(userInfo);
        }
        super.onResume();
    }

    /**
     * 刷新显示
     *
     * @param userInfo 用户信息
     */
    private void refreshView(final UserInfo2 userInfo) {
        // Re-enables the phone row and its arrow on every refresh. The flags must be set before
        // updatePhoneItem runs, because it reads hasPassword to pick the password label.
        phoneNumberItem.setClickable(true);
        arrowImage.setVisibility(View.VISIBLE);
        hasPassword = userInfo.hasPassword();
        // A null or empty id counts as unbound, so the row offers binding instead of unbinding.
        hasQq = !TextUtils.isEmpty(userInfo.getQqId());
        hasWechat = !TextUtils.isEmpty(userInfo.getWechatId());
        updatePhoneItem(userInfo);
        updateBindTexts(hasQq,hasWechat);
    }

    //配置"手机号"项
    private void updatePhoneItem(final UserInfo2 userInfo) {
        //手机号码
        phoneNumberText.setVisibility(AccountManager.isPhoneBound() ? View.VISIBLE : View.GONE);
        // The number text is set even when the row hides it, so it is always current once the
        // phone becomes bound.
        phoneNumberText.setText(UiUtils.formatPhoneNumber(userInfo.getPhoneNumber()));
        // The number and the bind prompt are mutually exclusive, and both follow
        // AccountManager.isPhoneBound(); the password row below is hidden the same way when no
        // phone is bound.
        gotoBindPhoneText.setVisibility(AccountManager.isPhoneBound() ? View.GONE : View.VISIBLE);

        //密码
        passwordItem.setVisibility(AccountManager.isPhoneBound() ? View.VISIBLE : View.GONE);
        Resources resources = getResources();
        String passwordTextValue;
        // With a password the row reads as modify, otherwise as set; ClickHandler opens account
        // mode 5 or 10 to match.
        if (hasPassword) {
            passwordTextValue = resources.getString(R.string.setting_modify_password);
        } else {
            passwordTextValue = resources.getString(R.string.setting_set_password);
        }
        passwordText.setText(passwordTextValue);
    }

    /**
     * 设置第三方账号项是否显示
     *
     * @param shouldShowQQ     - 是否显示QQ项
     * @param shouldShowWechat - 是否显示微信项
     */
    private void setThirdPartyVisible(boolean shouldShowQQ, boolean shouldShowWechat) {
        // GONE rather than INVISIBLE, so hidden rows take no layout space.
        qqItem.setVisibility(shouldShowQQ ? View.VISIBLE : View.GONE);
        wechatItem.setVisibility(shouldShowWechat ? View.VISIBLE : View.GONE);
    }

    //更新第三方账号绑定按钮
    private void updateBindTexts(boolean hasQQ, boolean hasWechat) {
        // Within each pair exactly one of the bind and unbind texts is visible. Identify.update()
        // then runs after every refresh.
        gotoUnbindQqText.setVisibility(hasQQ ? View.VISIBLE : View.GONE);
        gotoBindQqText.setVisibility(hasQQ ? View.GONE : View.VISIBLE);
        gotoUnbindWechatText.setVisibility(hasWechat ? View.VISIBLE : View.GONE);
        gotoBindWechatText.setVisibility(hasWechat ? View.GONE : View.VISIBLE);
        Identify.update();
    }

    /**
     * Without a session or a user id, the screen just closes and no server call is made; otherwise
     * local cleanup waits for LogoutResponseHandler.
     */
    private void logout() {
        SessionInfo sessionInfo = UserSession.getInstance().getSessionInfo();
        if (sessionInfo == null) {
            finish();
            return;
        }
        String userId = sessionInfo.getUserId();
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        // 断开连接
        AccountApi.logout(userId, new LogoutResponseHandler(this));
    }

    /**
     * Static so that the static LogoutResponseHandler can call it. A switch on a null enum throws
     * NullPointerException, so the caller passes only a non-null media. HUAWEI logout needs an
     * Activity and is skipped for any other Context, and media without a case do nothing.
     */
    private static void logoutSocialMedia(Context context, SOCIAL_MEDIA media) {
        switch (media) {
            case QQ:
                SocialLoginManager.INSTANCE.logoutQq(context);
                break;
            case WEIBO:
                SocialLoginManager.INSTANCE.logoutWeibo();
                break;
            case WEIXIN:
                SocialLoginManager.INSTANCE.logoutWechat(context);
                break;
            case HUAWEI:
                if (context instanceof Activity) {
                    SocialLoginManager.INSTANCE.logoutHuawei((Activity) context);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示提示窗以更换手机号
     */
    private void showChangePhoneDialog() {
        // Only the two buttons close this dialog, because touches outside are ignored. The
        // positive button opens ActivityUserAccount in mode 6 without dismissing the dialog here.
        CommonDialog dialog = new CenteredDialog2(this);
        dialog.setTitle(R.string.change_number_dialog_title);
        dialog.setMessage(R.string.change_number_dialog_message);
        dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.change_number_dialog_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAccountActivity(6);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 启动Account Activity
     *
     * @param startMode 启动模式（详见ActivityUserAccount.java）
     */
    private void startAccountActivity(int startMode) {
        ActivityUserAccount.start(this, startMode);
    }

    /**
     * 显示提示窗以解绑第三方帐号
     */
    private void showUnbindDialog(final SOCIAL_MEDIA media) {
        // When not logged in, the method returns silently and no dialog appears.
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        CommonDialog dialog = new CenteredDialog2(this);
        dialog.setTitle(R.string.unbind_account_dialog_title);

        final String accountName;
        // Any media other than SOCIAL_MEDIA.QQ gets the wechat account label.
        if (SOCIAL_MEDIA.QQ == media) {
            accountName = getString(R.string.text_account_qq);
        } else {
            accountName = getString(R.string.text_account_wechat);
        }
        final String color1 = getString(R.string.unbind_account_dialog_color_message1);
        final String color2 = getString(R.string.unbind_account_dialog_color_message2);
        // 此处有中文语法
        String message = String.format(getString(R.string.unbind_account_dialog_message),
                accountName, color1, accountName, color2);
        SpannableString span = new SpannableString(message);
        int indexColor1 = message.indexOf(color1);
        int indexColor2 = message.indexOf(color2);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_game_14)),
                indexColor1, indexColor1 + color1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_game_14)),
                indexColor2, indexColor2 + color2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setMessage(span);
        // The negative slot carries the unbind action and the positive slot carries cancel. The
        // request passes false as the bind flag, the id stored for the chosen media, null, the
        // session id, an empty string and the device GUID, and the reply goes to a
        // BindResponseHandler in unbind mode.
        dialog.setNegativeButton(R.string.text_account_unbind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSession session = UserSession.getInstance();
                String mobileGUID = DeviceInfo2.getInstance().getMobileGuid();
                SessionInfo sessionInfo = session.getSessionInfo();
                UserInfo2 userInfo = session.getUserInfo();
                String weixin = "";
                String wachatName = "";
                if (SOCIAL_MEDIA.QQ == media && userInfo != null) {
                    weixin = userInfo.getQqId();
                    wachatName = "";
                } else if (SOCIAL_MEDIA.WEIXIN == media && userInfo != null) {
                    weixin = userInfo.getWechatId();
                }
                AccountApi.bindThirdParty(false, weixin, null,
                        sessionInfo.getSessionId(), wachatName, mobileGUID, new BindResponseHandler(ActivityUserSetting.this, false));
            }
        });
        dialog.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the handler from the QQ bind path, so the QQ login result can
        // reach SocialLoginManager's listeners.
        if (resultHandler != null) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void registerListener() {
        // Registers once, and stays registered until SocialAuthListener.unregister runs on a login
        // result.
        if (listener == null) {
            listener = new SocialAuthListener(this);
            SocialLoginManager.INSTANCE.addLoginResultListener(listener);
        }
    }

    /**
     * For a bind, the newMessage text is ignored and a dialog shows the numeric code; for an
     * unbind, only the prebuilt message is shown, as a toast.
     */
    public static void showErrorMessage(final Activity activity,String newMessage, int errorCode, boolean bind) {
        if (bind) {
            showErrorCodeDialog(activity,errorCode);
        } else {
            UiUtils.showToast((CharSequence) newMessage);
        }
    }


    /**
     * Public and static so that it can be called with any Activity. A body with result code 133
     * adds a contact-customer-service button to the dialog, and a null body never does.
     */
    public static void handleBindFailure(final Activity activity, ResponseData response, SOCIAL_MEDIA media,boolean from_phone_exist_dialog) {
        boolean contactCustomerService = false;
        if (response.body != null) {
            DalvolinLoginResponse dalvolinLoginResponse = new DalvolinLoginResponse(response.body);
            contactCustomerService = dalvolinLoginResponse.getResultCode() == 133;
        }
        showBindFailDialog(activity, media,contactCustomerService,from_phone_exist_dialog);
    }

    /**
     * 显示绑定账号失败提示框
     */
    private static void showBindFailDialog(final Activity activity,final SOCIAL_MEDIA media, final boolean canContactCustomerService, final boolean from_phone_exist_dialog) {
        // Returns without showing anything when UiUtils judges the activity unusable, so a reply
        // that arrives late does not open a dialog on a dead window.
        if(UiUtils.isInvalidActivity(activity)){
            return;
        }
        BindFailDialog dialog = new BindFailDialog(activity);
        dialog.setTitle(R.string.bind_fail_dialog_title);
        final String name;
        if (SOCIAL_MEDIA.QQ == media) {
            name = activity.getString(R.string.text_account_qq);
        } else if (SOCIAL_MEDIA.WEIXIN == media) {
            name = activity.getString(R.string.text_account_wechat);
        } else if (SOCIAL_MEDIA.HUAWEI == media) {
            name = activity.getString(R.string.text_account_huawei);
        } else {
            // WEIBO, null and any other media leave the name empty inside the fail message.
            name = "";
        }
        /* 设置对话框布局，并为其中的字段赋值 */
        dialog.inflateCustomView(R.layout.dialog_bind_fail_of_has_bind_history_layout);
        // The custom view must be inflated before setFailMessage fills in its fields.
        dialog.setFailMessage(activity, name,canContactCustomerService,from_phone_exist_dialog);

        if (canContactCustomerService) {
            // 添加 “联系客服” 按钮
            dialog.setNegativeButton(R.string.bind_account_fail_dialog_contact_consumer_service,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UiUtils.startActivity(activity, ActivityOnLineService.class);
                        }
                    });
        }
        dialog.setPositiveButton(R.string.bind_account_fail_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示绑定账号失败提示框
     */
    public static void showErrorCodeDialog(final Activity activity, int errorcode) {
        // Same validity check as showBindFailDialog. The integer is formatted into the message, so
        // the user sees whatever code the caller passes in.
        if(UiUtils.isInvalidActivity(activity)){
            return;
        }
        StyledDialog dialog = new StyledDialog(activity);
        dialog.setTitle(activity.getString(R.string.bind_fail_dialog_title));
        dialog.setMessage(String.format(activity.getString(R.string.bind_fail_dialog_message), errorcode));
        dialog.setPositiveButton(R.string.bind_account_fail_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Dispatches by view id. Logout first asks for confirmation through a dialog that runs
     * logout() on the confirm button.
     */
    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_logout: {
                    UiUtils.showConfirmDialog(ActivityUserSetting.this,
                            R.string.dialog_logout_title,
                            R.string.dialog_logout_content,
                            R.string.dialog_logout_confirm_button,
                            new Runnable() {
                                @Override
                                public void run() {
                                    logout();
                                }
                            }
                    );
                    break;
                }
                case R.id.item_password: {
                    if (hasPassword) {
                        startAccountActivity(5);
                    } else {
                        startAccountActivity(10);
                    }
                    break;
                }
                case R.id.item_phone_number: {
                    if (isOperationBusy()) {
                        return;
                    }
                    if (AccountManager.isPhoneBound()) {
                        // When a phone is bound and Identify reports bind state 3, only a toast
                        // appears and the change-phone dialog is not offered. An unbound phone
                        // opens account mode 4.
                        if (Identify.getBindState() == 3) {
                            UiUtils.showToast(R.string.toast_can_not_change_bind);
                        } else {
                            showChangePhoneDialog();
                        }
                    } else {
                        startAccountActivity(4);
                    }
                    break;
                }
                case R.id.item_qq: {
                    if (isOperationBusy()) {
                        return;
                    }
                    if (hasQq) {
                        showUnbindDialog(SOCIAL_MEDIA.QQ);
                    } else {
                        // currentMedia must be set before the login starts, because
                        // SocialAuthListener reads it when the result arrives. The QQ handler is
                        // kept so onActivityResult can forward the login activity's result.
                        currentMedia = SOCIAL_MEDIA.QQ;
                        registerListener();
                        resultHandler = SocialLoginManager.INSTANCE.createQQHandler(ActivityUserSetting.this,true);
                    }
                    break;
                }
                case R.id.item_wechat: {
                    if (isOperationBusy()) {
                        return;
                    }
                    if (hasWechat) {
                        showUnbindDialog(SOCIAL_MEDIA.WEIXIN);
                    } else {
                        // requestWechatLogin can throw WXApiException, whose message is shown as a
                        // toast; currentMedia and the listener are set before the call.
                        try {
                            currentMedia = SOCIAL_MEDIA.WEIXIN;
                            registerListener();
                            SocialLoginManager.INSTANCE.requestWechatLogin(ActivityUserSetting.this,true);
                        } catch (WXApiException wxException) {
                            UiUtils.showToast((CharSequence) wxException.getMessage());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Static, and holds its Activity directly, for logoutSocialMedia and the base class.
     */
    private static class LogoutResponseHandler extends ResponseHandler {

        private final Activity activity;

        LogoutResponseHandler(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void handleResponse(ResponseData response) {
            // The media is read before UserSession.logout and reused afterwards to decide whether
            // to close the screen; with no user info, media stays null and the screen closes.
            UserInfo2 userInfo = UserSession.getInstance().getUserInfo();
            SOCIAL_MEDIA media = null;
            if (userInfo != null) {
                media = userInfo.getSocialMedia();
                if (media != null) {
                    logoutSocialMedia(activity, media);
                }
            }

            // Runs whether or not a social media logout happened, with USER_CLICK_EXIT as the
            // reason.
            UserSession.logout(UserSession.LogoutReason.USER_CLICK_EXIT);

            // 华为账号退出后不关闭界面
            if (SOCIAL_MEDIA.HUAWEI != media) {
                Activity owner = getActivity();
                // Finishes only an owner that exists and is not already finishing, so a late reply
                // cannot finish it twice.
                if (owner != null && !owner.isFinishing()) {
                    owner.finish();
                }
            }
        }

    }

    /**
     * An inner class, so it can use this activity's getString and performThirdPartyBind. A
     * ReloginHandler is passed to the base class, and the same class handles both bind and unbind
     * replies, told apart by isBind.
     */
    private final class BindResponseHandler extends ResponseHandler {

        private final boolean isBind;

        private BindResponseHandler(Activity activity, boolean bind) {
            super(activity, new ReloginHandler(activity));
            isBind = bind;
        }

        @Override
        protected void handleResponse(ResponseData response) {
            switch (response.statusCode) {
                // Codes 200, 202 and 204 go on to the result code in the body.
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_NO_CONTENT:
                    handleResult(response, isBind);
                    break;
                // A 409 conflict opens the bind-fail dialog named after the last chosen media,
                // with from_phone_exist_dialog false.
                case HttpURLConnection.HTTP_CONFLICT:
                    handleBindFailure(getActivity(), response, currentMedia, false);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    // For a 500 the unbind text reads like "<server error> (code = 500)", and a
                    // bind shows the error dialog with code 500.
                    showErrorMessage(getActivity(),String.format("%s (code = %d)",
                            ActivityUserSetting.this.getString(R.string.account_message_server_error),
                            response.statusCode),response.statusCode,isBind);
                    break;
                default:
                    // Any other status is formatted into the unbind-failed text for a toast, and a
                    // bind shows the status code in a dialog.
                    showErrorMessage(getActivity(),String.format(ActivityUserSetting.this.getString(R.string.account_message_unbind_failed_with_code),
                            response.statusCode), response.statusCode,isBind);
                    break;
            }
        }

        @Override
        protected void onErrorShown() {
            super.onErrorShown();
        }

        private void handleResult(ResponseData response, boolean bind) {
            // A null body is treated as a failure and goes through showErrorMessage with the
            // bind-failed text and the HTTP status code.
            if (response.body != null) {
                DalvolinLoginResponse dalvolinLoginResponse = new DalvolinLoginResponse(response.body);
                int error = dalvolinLoginResponse.getResultCode();
                switch (error) {
                    // Result code 0 is the only success, and it leads to identification and a
                    // refresh.
                    case 0:
                        performThirdPartyBind(dalvolinLoginResponse, bind);
                        break;

                    default:
                        // A failed bind shows the HTTP status, not the body's result code, in the
                        // dialog. For example, a 200 reply with a nonzero result code shows code
                        // 200.
                        if (bind) {
                            showErrorCodeDialog(getActivity(),response.statusCode);
                        } else {
                            // On unbind, codes 127 and 132 have their own toasts, 135 and 136
                            // share the server error toast, and any other code shows the
                            // unbind-failed text with the HTTP status.
                            switch (error) {
                                case 127:
                                    UiUtils.showToast(R.string.account_message_info_verify_error);
                                    break;
                                case 132:
                                    UiUtils.showToast(R.string.account_message_phone_already_bind);
                                    break;
                                case 135:
                                case 136:
                                    UiUtils.showToast(R.string.account_message_server_error);
                                    break;
                                default:
                                    UiUtils.showToast((CharSequence) String.format(ActivityUserSetting.this.getString(
                                            R.string.account_message_unbind_failed_with_code),
                                            response.statusCode));
                                    break;
                            }
                        }
                        break;
                }
            } else {
                showErrorMessage(getActivity(),String.format(
                                UiUtils.getString(getActivity(), R.string.account_message_bind_failed),
                                response.statusCode),
                        response.statusCode,
                        bind);

            }

        }

    }

    /**
     * Hands the successful reply to AccountFragmentBase.startIdentify. The VIP flag comes from the
     * current user info and is false when there is none. The callback asks for updated user info
     * and for the activity to stay open, and on success it refreshes this screen from the session.
     */
    private void performThirdPartyBind(DalvolinLoginResponse response, final boolean bind) {
        VipInfoUpdater.UpdateCallback callback = new VipInfoUpdater.UpdateCallback() {
            @Override
            public void onSuccess() {
                // The message and the statistic event both follow the bind flag, so bind and
                // unbind report separately.
                int messageId = bind ? R.string.account_message_bind_success : R.string.account_message_unbind_success;
                String message = getString(messageId);
                Statistic.reportEvent(
                        ActivityUserSetting.this,
                        bind ? Statistic.Event.ACCOUNT_THIRDPARTY_BIND_SUCCEED : Statistic.Event.ACCOUNT_THIRDPARTY_UNBIND_SUCCEED
                );
                UiUtils.showToast((CharSequence) message);
                UserInfo2 userInfo = UserSession.getInstance().getUserInfo();

                // The session is read again after the update, so the rows reflect the new
                // bindings.
                if (userInfo != null) {
                    refreshView(userInfo);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Failures go through showErrorMessage: a dialog for a bind, a toast for an
                // unbind.
                showErrorMessage(ActivityUserSetting.this,String.format(getString(R.string.account_message_unbind_failed_with_code), errorCode),errorCode,bind);
            }

            @Override
            public boolean shouldUpdateUserInfo() {
                return true;
            }

            @Override
            public boolean shouldFinishActivity() {
                return false;
            }
        };
        UserInfo2 userInfo = UserSession.getInstance().getUserInfo();
        AccountFragmentBase.startIdentify(this, response, userInfo != null && userInfo.isVip(), callback);
    }

    private boolean isOperationBusy() {
        return false;
    }

    /**
     * Holds the activity only weakly, so SocialLoginManager's registration does not keep a closed
     * screen alive.
     */
    private final class SocialAuthListener implements SocialLoginManager.LoginResultListener {

        private final WeakReference<ActivityUserSetting> activityRef;

        private SocialAuthListener(ActivityUserSetting activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Clears the owner's field only if it still points to this listener, so a newer
         * registration is left alone.
         */
        private void unregister() {
            SocialLoginManager.INSTANCE.removeLoginResultListener(this);
            ActivityUserSetting owner = activityRef.get();
            if (owner != null && owner.listener == this) {
                owner.listener = null;
            }
        }

        @Override
        public void onLoginSuccess(SocialUser socialUser,boolean isBindWeixinQQ) {
            ActivityUserSetting activity = activityRef.get();
            UserLoginHandler handler = new UserLoginHandler(activity, socialUser);
            if(!isBindWeixinQQ) {
                AccountApi.loginWithSocialUser(socialUser, handler);
            }else{
                String weixin = "";
                String qq = "";
                String huaweiid = "";
                // The ids go into the request's two id fields by currentMedia: for SOCIAL_MEDIA.QQ
                // the openId goes first and the unionId second, and for WEIXIN the order is
                // reversed. Any other media sends empty strings in both.
                if (SOCIAL_MEDIA.QQ == currentMedia) {
                    weixin = socialUser.openId;
                    qq = socialUser.unionId;
                    huaweiid = "";
                } else if (SOCIAL_MEDIA.WEIXIN == currentMedia) {
                    weixin = socialUser.unionId;
                    qq = socialUser.openId;
                    huaweiid = "";
                }
                SessionInfo sessionInfo = UserSession.getInstance().getSessionInfo();
                // Without a session no bind request is sent, and the listener is still
                // unregistered below.
                if(sessionInfo != null){
                    String mobileGUID = DeviceInfo2.getInstance().getMobileGuid();
                    AccountApi.bindThirdParty(true,weixin,qq, sessionInfo.getSessionId()
                            ,huaweiid,mobileGUID,new BindResponseHandler(ActivityUserSetting.this,true));
                }
            }
            // Both success and failure unregister, so each bind attempt registers a listener again
            // through registerListener.
            unregister();
        }

        @Override
        public void onLoginFailure() {
            unregister();
        }
    }

}
