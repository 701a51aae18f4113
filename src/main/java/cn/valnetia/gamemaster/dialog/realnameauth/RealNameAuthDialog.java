/*
 * Shows a real-name verification dialog that collects a name and an ID-card number, checks both
 * with regular expressions, and then either submits them to the account API (ID-card type) or
 * launches a face-liveness activity and submits its token (face type). Network outcomes arrive in
 * AuthRequestCallback and liveness outcomes arrive in LivenessObserver through
 * RealNameAuthObservable. Both route through the static handle* forwarders to the dialog instance,
 * which opens a success, failure or re-entry dialog. AuthInfo carries the entered values, launch
 * location and type through every step, so a retry reopens the form prefilled. Popup, submit,
 * cancel and result events are sent to Umeng statistics.
 */
package cn.valnetia.gamemaster.dialog.realnameauth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.portal.sundry.SundryConfig;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.CameraPermissionDialog;
import cn.valnetia.gamemaster.dialog.CenteredDialog;
import cn.valnetia.gamemaster.dialog.PermissionDialogs;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.faceauth.ActivityFaceAuth;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证的对话框
 */
public class RealNameAuthDialog extends CenteredDialog {

    private static final String TAG = "DalvolinFaceRecognize";
    /**
     * Values for DialogLocation; locationName turns them into the event labels "settings", "accel"
     * and "main".
     */
    public static final int LOCATION_SETTINGS = 0;
    public static final int LOCATION_ACCEL = 1;
    public static final int LOCATION_MAIN = 2;
    /**
     * Values for DialogType; every value other than TYPE_ID_CARD is reported as "face" and takes
     * the liveness path in submitAuth.
     */
    public static final int TYPE_ID_CARD = 0;
    public static final int TYPE_FACE = 1;
    /**
     * Request code passed to startActivityForResult on both launch paths of the face-auth
     * activity, so the host activity can match the result.
     */
    public static final int REQUEST_CODE_FACE_AUTH = 10000;
    /**
     * A name needs at least two characters: a first and a last character from the bracketed range,
     * with range characters or the listed separators between them. A one-character name never
     * matches. submitAuth turns "•" into "·" before matching.
     */
    private static final String NAME_PATTERN = "^[Α-￥][Α-￥|·•]*[Α-￥]$";
    /**
     * Matches an 18-character ID number: a first digit 1-9, five digits, a year starting 18, 19,
     * 2x or 3x, a month from 01 to 12, a day (01-29 via [0-2][1-9], or 10, 20, 30, 31), three
     * digits and a final digit or X/x. For example, month "13" or day "00" fails.
     */
    private static final String ID_CARD_PATTERN = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
    private final TextView idCardTip, nameTip, tip;
    private final EditText nameEdit, idCardEdit;
    private final ImageView nameClearButton, numberClearButton;
    /**
     * Set only on the face path in submitAuth and unregistered in onLivenessResult; it is kept so
     * that the same instance can be removed from the observable.
     */
    private LivenessObserver livenessObserver;
    /**
     * Builds the form from the layout and picks the title, button text and notices by
     * authInfo.type. It prefills both fields from authInfo, so a retry after failure or timeout
     * shows what the user typed before.
     */
    private RealNameAuthDialog(@NonNull final Activity activity, @NonNull final AuthInfo authInfo, AuthSuccessCallback callback) {
        super(activity, R.style.AppDialogTheme);
        setContentView(R.layout.dialog_real_name_auth);
        SundryConfig sundryConfig = SundryConfigLoader.getSundryConfig();
        //标题
        final TextView titleTv = findViewById(R.id.tv_real_name_title);
        //副标题
        final TextView subTitle = findViewById(R.id.tv_real_name_sub_title);
        final boolean isIdCard = authInfo.type == TYPE_ID_CARD;
        titleTv.setText(isIdCard ? R.string.real_name_auth_dialog_title : R.string.face_recognition_dialog_title);
        // The notice comes from the sundry config; if it is empty, the layout's own subtitle text
        // stays.
        String multilingualContent = isIdCard ? sundryConfig.getRealNameAuthNotice() : sundryConfig.getFaceRecognitionNotice();
        if (!StringUtils2.isEmpty(multilingualContent)) {
            subTitle.setText(multilingualContent);
        }
        nameTip = findViewById(R.id.tv_name_tip);
        idCardTip = findViewById(R.id.tv_id_card_tip);
        tip = findViewById(R.id.tv_tip);
        String tipContent = sundryConfig.getRealNameAuthRewardNotice();
        tip.setText(tipContent);
        final Button buttonCancel = findViewById(R.id.bt_cancel);
        buttonCancel.setText(R.string.button_cancel);
        buttonCancel.setOnClickListener((v) -> onCancelClick(activity, authInfo, v));
        Button buttonOK = findViewById(R.id.bt_commit);
        buttonOK.setText(isIdCard ? R.string.real_name_auth_dialog_bt_commit : R.string.face_recognition_button_commit);
        buttonOK.setOnClickListener((v) -> onCommitClick(activity, authInfo, callback, v));
        // Back or outside-touch cancel reports the same "cancel" popup event as the cancel button.
        setOnCancelListener((dialog) -> onCancelDialog(activity, authInfo, dialog));
        nameEdit = findViewById(R.id.et_name);
        idCardEdit = findViewById(R.id.et_id_card);
        nameEdit.setText(authInfo.name);
        idCardEdit.setText(authInfo.idCard);
        nameClearButton = findViewById(R.id.iv_name_clear_button);
        numberClearButton = findViewById(R.id.iv_number_clear_button);
        nameClearButton.setOnClickListener((v) -> onNameClearClick(v));
        numberClearButton.setOnClickListener((v) -> onNumberClearClick(v));
        // The watchers are added after setText, so the prefilled values do not change the clear
        // buttons' visibility; only later edits do.
        nameEdit.addTextChangedListener(new ClearButtonWatcher(nameClearButton));
        idCardEdit.addTextChangedListener(new ClearButtonWatcher(numberClearButton));
    }

    /**
     * Reached for HTTP codes other than 202, 400 and -100, for a 400 body that is missing or
     * unreadable, and for network errors. The result is reported as "failed" with confirm
     * "unknown".
     */
    @UiThread
    private void handleFailure(@Nullable Activity activity, @NonNull AuthInfo authInfo, @Nullable AuthSuccessCallback callback) {
        //提交失败：显示“提交失败”的对话框
        showFailDialog(activity, authInfo, callback);
        reportResultEvent(activity, "failed", authInfo.type, authInfo.location, "unknown");
    }
    /**
     * confirm is "true" or "false" from isRealIdConfirm and goes only into the result event. The
     * success dialog text is built from the config's reward description, not from this value.
     */
    @UiThread
    private void handleSuccess(@Nullable Activity activity, @NonNull AuthInfo authInfo, @Nullable AuthSuccessCallback callback, String confirm) {
        //提交成功：显示“提交成功”的对话框
        showSuccessDialog(activity, authInfo, SundryConfigLoader.getSundryConfig().getRealNameAuthRewardDescription(), callback);
        reportResultEvent(activity, "successful", authInfo.type, authInfo.location, confirm);
        if (activity != null) {
            // Reports task event 10, and only when the activity reference is still alive.
            TaskReporterFactory.reportEvent(activity, 10);
        }
    }
    /**
     * On a timeout the form is reopened with the same AuthInfo, so the user can resubmit without
     * retyping.
     */
    @UiThread
    private void handleTimeout(@Nullable Activity activity, @NonNull AuthInfo authInfo, @Nullable AuthSuccessCallback callback) {
        ToastUtil.showToastRes(activity, R.string.real_name_auth_timeout_toast);
        if (activity != null) {
            showAuthDialog(activity, authInfo, callback);
        }
        reportResultEvent(activity, "timeout", authInfo.type, authInfo.location, "unknown");
    }
    /**
     * action is "popup", "submit" or "cancel". Nothing is sent when the context is null, for
     * example after the weak activity reference is cleared.
     */
    private static void reportPopupEvent(@Nullable Context context, @NonNull String action, @DialogType int dialogType, @DialogLocation int dialogLocation) {
        if (context == null) {
            return;
        }
        HashMap<String, String> mapValue = new HashMap<>(8);
        mapValue.put("action", action);
        mapValue.put("type", dialogType == TYPE_ID_CARD ? "idcard" : "face");
        mapValue.put("from", locationName(dialogLocation));
        UmengStatistic.sendEventWithMap(context.getApplicationContext(), "id_verify_popup", mapValue);
    }

    private static void reportResultEvent(@Nullable Context context, @NonNull String result, @DialogType int dialogType, @DialogLocation int dialogLocation, String confirm) {
        if (context == null) {
            return;
        }

        HashMap<String, String> mapValue = new HashMap<>(8);
        mapValue.put("result", result);
        mapValue.put("type", dialogType == TYPE_ID_CARD ? "idcard" : "face");
        mapValue.put("from", locationName(dialogLocation));

        // verify_authenticity is only added for ID-card results; face results omit it.
        if (dialogType == TYPE_ID_CARD) {
            mapValue.put("verify_authenticity", confirm);
        }

        UmengStatistic.sendEventWithMap(context.getApplicationContext(), "id_verify_result", mapValue);
    }

    /**
     * 显示防沉迷提示
     */
    public static void showAntiAddictionTip(@NonNull Activity activity) {
        // The event is sent right after show(), whether or not the user reads the tip.
        new AntiAddictionDialog(activity).show();
        UmengStatistic.sendEventByName(activity.getApplicationContext(), "id_verify_protection");
    }

    public interface AuthSuccessCallback {
        void onSuccess();
    }

    /**
     * 显示实名认证的对话框
     *
     * @param activity         显示所在的Activity
     * @param dialogLocation   从哪里启动的
     * @param dialogType       类型
     */
    public static void startAuth(@NonNull Activity activity, @DialogLocation int dialogLocation, @DialogType int dialogType, @Nullable final AuthSuccessCallback authSuccessCallback) {
        // Starts with an empty name and ID number, so the form opens blank.
        showAuthDialog(activity, new AuthInfo("", "", dialogLocation, dialogType), authSuccessCallback);
    }

    /**
     * 显示实名认证的对话框
     */
    public static void showAuthDialog(Activity activity, @NonNull AuthInfo authInfo, @Nullable final AuthSuccessCallback authSuccessCallback) {
        // Skips showing and reporting when the activity is gone, so no window is attached to a
        // dead activity.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        new RealNameAuthDialog(activity, authInfo, authSuccessCallback).show();
        // The "popup" event fires on every show, including reshows after a timeout, a liveness
        // failure or a retry.
        reportPopupEvent(activity, "popup", authInfo.type, authInfo.location);
        DalvolinLog.debug(TAG, String.format("RealNameAuthDialog realNameAuthInfo:%s", authInfo));
    }

    /**
     * 显示失败对话框
     */
    public static void showFailDialog(Activity activity, @NonNull AuthInfo authInfo, @Nullable final AuthSuccessCallback authSuccessCallback) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        new AuthFailDialog(activity, authInfo, authSuccessCallback).show();
    }

    /**
     * 显示成功对话框
     */
    public static void showSuccessDialog(Activity activity, @NonNull AuthInfo authInfo, String confirm, @Nullable final AuthSuccessCallback authSuccessCallback) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        new AuthSuccessDialog(activity, authInfo, authSuccessCallback, confirm).show();
    }

    /**
     * The pattern is compiled on every call; the match must cover the whole string.
     */
    private boolean verifyIdCardNumber(@NonNull String str) {
        Matcher matcher = Pattern.compile(ID_CARD_PATTERN).matcher(str);
        boolean result = matcher.matches();
        DalvolinLog.debug(TAG, String.format("verifyIdCardNumber (result:%s)", result));
        return result;
    }

    private boolean verifyName(@NonNull String str) {
        Matcher matcher = Pattern.compile(NAME_PATTERN).matcher(str);
        boolean result = matcher.matches();
        DalvolinLog.debug(TAG, String.format("verifyName (name:%s, result:%s)", str, result));
        return result;
    }

    /**
     * Immutable carrier of the input and context. Null name or ID becomes "", so later code can
     * call string methods on them.
     */
    public static class AuthInfo {
        public final String name, idCard;
        public final int location, type;

        public AuthInfo(@Nullable String name, @Nullable String idCard, @DialogLocation int location, @DialogType int type) {
            this.name = name != null ? name : "";
            this.idCard = idCard != null ? idCard : "";
            this.location = location;
            this.type = type;
        }

        @Override
        @NonNull
        public String toString() {
            // The ID number is left out of the string that gets logged.
            return "RealNameAuthInfo{" +
                    "name='" + name + '\'' +
                    ", dialogLocation=" + location +
                    ", dialogType=" + type +
                    '}';
        }
    }

    /**
     * 实名认证成功的对话框
     */
    private static class AuthSuccessDialog extends CenteredDialog {
        private final TextView contentView;
        private final AuthSuccessCallback callback;

        public AuthSuccessDialog(@NonNull Activity activity, AuthInfo authInfo, @Nullable final AuthSuccessCallback callback, String confirm) {
            super(activity, R.style.AppDialogTheme);
            setContentView(R.layout.dialog_real_name_auth_success);
            findViewById(R.id.bt_i_know).setOnClickListener(v -> onKnowClick(v));
            setOnCancelListener(dialog -> onCancelled(dialog));
            TextView successNotice = findViewById(R.id.tv_success_notice);
            successNotice.setText(authInfo.type == TYPE_ID_CARD ? activity.getString(R.string.real_name_auth_success_dialog_success_notice)
                    : activity.getString(R.string.face_recognition_success_notice));
            contentView = findViewById(R.id.tv_content);
            bindContent(activity, authInfo, confirm);
            this.callback = callback;
        }

        private void onKnowClick(View view) {
            closeSuccess();
        }

        private void onCancelled(DialogInterface d) {
            dismissAsCancelled(this);
        }

        private void closeSuccess() {
            dismiss();
            if (callback != null) {
                callback.onSuccess();
            }
            // Logs in again with an empty callback, which looks like a refresh of account state
            // after verification.
            UserAuthManager.getInstance().loginWithCallback(new UserAuthManager.EmptyAuthCallback());
        }

        private void bindContent(@NonNull Activity activity, AuthInfo authInfo, String confirm) {
            // With no text the content view is cleared instead of showing a template with an empty
            // slot.
            if (StringUtils2.isEmpty(confirm)) {
                contentView.setText("");
                return;
            }
            String content = String.format(authInfo.type == TYPE_ID_CARD ? activity.getString(R.string.real_name_auth_success_dialog_content)
                    : activity.getString(R.string.face_recognition_success_dialog_content), confirm);
            SpannableString spannable = new SpannableString(content);
            // The colored span covers the first occurrence of confirm in the formatted text. For
            // example, with confirm "ABC" at index 10, the span runs from 10 to 13.
            int start = content.indexOf(confirm);
            int end = start + confirm.length();
            // The text color comes from the activity's resources.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_F5D1A9));
            spannable.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spannable);
        }
    }

    /**
     * 实名认证失败的对话框
     */
    private static class AuthFailDialog extends CenteredDialog {
        /**
         * The content text depends on the type. "Write again" dismisses this dialog and reopens
         * the form with the same AuthInfo; the close icon and cancel only dismiss it.
         */
        public AuthFailDialog(@NonNull final Activity activity, @NonNull final AuthInfo authInfo, @Nullable final AuthSuccessCallback callback) {
            super(activity, R.style.AppDialogTheme);
            setContentView(R.layout.dialog_real_name_auth_fail);
            // 按认证类型（身份证或人脸识别）显示失败的内容
            TextView tv_content = findViewById(R.id.tv_content);
            tv_content.setText(authInfo.type == TYPE_ID_CARD ? R.string.real_name_auth_fail_dialog_content : R.string.face_recognition_fail_dialog_content);
            findViewById(R.id.bt_write_again).setOnClickListener(v -> onRewriteClick(activity, authInfo, callback, v));
            findViewById(R.id.iv_close).setOnClickListener(v -> dismissAsCancelled(AuthFailDialog.this));
            setOnCancelListener(dialog -> onCancelled(dialog));
        }

        private void onRewriteClick(Activity activity, AuthInfo authInfo, AuthSuccessCallback callback, View view) {
            retryAuth(activity, authInfo, callback);
        }

        private void onCancelled(DialogInterface dialog) {
            dismissAsCancelled(this);
        }

        private void retryAuth(Activity activity, @NonNull final AuthInfo authInfo, @Nullable final AuthSuccessCallback callback) {
            dismissAsConfirmed(this);
            showAuthDialog(activity, authInfo, callback);
        }
    }

    /**
     * 防沉迷的提示对话框
     */
    private static class AntiAddictionDialog extends CenteredDialog {
        /**
         * The tip dialog uses a transparent theme, and both of its buttons only dismiss it.
         */
        private AntiAddictionDialog(@NonNull Activity activity) {
            super(activity, R.style.DialogTransparentTheme);
            setContentView(R.layout.dialog_anti_addiction_tip);
            findViewById(R.id.bt_i_known).setOnClickListener(v -> onKnowClick(v));
            setOnCancelListener(dialog -> onCancelled(dialog));
        }

        private void onKnowClick(View view) {
            dismiss();
        }

        private void onCancelled(DialogInterface dialog) {
            dismissAsCancelled(this);
        }
    }

    /**
     * Shows the clear button while the field has text and hides it (GONE) when the field is empty.
     */
    private static class ClearButtonWatcher implements TextWatcher {

        @NonNull
        private final ImageView clearButton;

        public ClearButtonWatcher(@NonNull ImageView clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            clearButton.setVisibility(s.length() < 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 实名认证网络请求的结果
     */
    private static class AuthRequestCallback extends NetCallback {

        /**
         * The activity is held weakly while the request is in flight; the handle* paths receive
         * null if it has been collected.
         */
        private final WeakReference<Activity> activityRef;
        private static final int CODE_SUCCESS = 0;
        /**
         * With CODE_SUCCESS, a pending result code is treated as success in parseResult.
         */
        private static final int CODE_PENDING = 136;
        private static final int CODE_NOT_VERIFIED = 135;
        /**
         * Cleared after the first outcome. The success, timeout and failure paths all check it
         * first, so at most one of them reaches the dialog.
         */
        private RealNameAuthDialog callerDialog;
        @NonNull
        private final AuthInfo authInfo;
        private final AuthSuccessCallback callback;

        public AuthRequestCallback(@Nullable Activity activity, @NonNull RealNameAuthDialog callerDialog, @NonNull AuthInfo authInfo, @Nullable AuthSuccessCallback callback) {
            super(activity);
            this.activityRef = new WeakReference<>(activity);
            this.callerDialog = callerDialog;
            this.authInfo = authInfo;
            this.callback = callback;
        }

        @Override
        protected void onSuccess3(@NonNull Response2 res) {
            int code = res.code;
            byte[] body = res.body;
            DalvolinLog.debug(TAG, String.format("RealNameAuthCallback response=%s", (body == null ? "null" : new String(body))));
            // The switch is on res.code: 400 carries a resultCode body, 202 carries the identity
            // status directly, -100 means the call timed out, and any other code counts as a
            // failure.
            switch (code) {
                case 400:
                    parseResult(res.body);
                    break;
                case -100:
                    //调用接口超时提示
                    notifyTimeout();
                    break;
                case 202:
                    parseIdentityStatus(res.body);
                    break;
                default:
                    onEmptyResponse();
                    break;
            }

        }

        /**
         * A missing body, unparsable JSON or a resultCode that is neither success nor pending
         * counts as a failure. If JSON parses but has no resultCode, resultCode stays -1 and fails
         * the same way.
         */
        private void parseResult(byte[] body) {
            if (body == null) {
                onEmptyResponse();
                return;
            }
            JSONObject json = null;
            int resultCode = -1;
            try {
                json = new JSONObject(new String(body));
                resultCode = json.getInt("resultCode");
            } catch (JSONException e) {
                DalvolinLog.error(TAG, "", e);
            }
            if (json == null) {
                onEmptyResponse();
                return;
            }
            // Missing identityStatus or isRealIdConfirm fields are logged and keep their defaults
            // of 0 and false.
            if (resultCode == CODE_SUCCESS || resultCode == CODE_PENDING) {
                boolean isRealIdConfirm = false;
                int identityStatus = 0;
                try {
                    identityStatus = json.getInt("identityStatus");
                    isRealIdConfirm = json.getBoolean("isRealIdConfirm");
                } catch (JSONException e) {
                    DalvolinLog.error(TAG, "", e);
                }
                // A status of 0 or less becomes 2. For example, a body {"resultCode":0} yields
                // status 2 with confirm "false".
                if (identityStatus <= 0) {
                    identityStatus = 2;
                }
                finishWithStatus(identityStatus, String.valueOf(isRealIdConfirm));
            } else {
                onEmptyResponse();
            }
        }

        /**
         * Starts from status 2 and false. A null body finishes with those values, and a field that
         * fails to parse keeps its default.
         */
        private void parseIdentityStatus(byte[] body) {
            boolean isRealIdConfirm = false;
            int identityStatus = 2;
            if (body == null) {
                finishWithStatus(identityStatus, String.valueOf(isRealIdConfirm));
                return;
            }
            try {
                JSONObject json = new JSONObject(new String(body));
                identityStatus = json.getInt("identityStatus");
                isRealIdConfirm = json.getBoolean("isRealIdConfirm");
            } catch (JSONException e) {
                DalvolinLog.error(TAG, "", e);
            }
            finishWithStatus(identityStatus, String.valueOf(isRealIdConfirm));
        }

        /**
         * The identity status is stored in AccountManager even when the dialog was already
         * handled, but the success UI runs only once.
         */
        private void finishWithStatus(int identityStatus, String confirm) {
            AccountManager.getInstance().setIdentityStatus(identityStatus);
            if (callerDialog == null) {
                return;
            }
            handleSuccessCallback(callerDialog, activityRef.get(), authInfo, callback, confirm);
            callerDialog = null;
        }

        private void notifyTimeout() {
            if (callerDialog == null) {
                return;
            }
            handleTimeoutCallback(callerDialog, activityRef.get(), authInfo, callback);
            callerDialog = null;
        }

        @Override
        protected CharSequence getErrorMessage() {
            // Returning null leaves the error message to the NetCallback base class.
            return null;
        }

        /**
         * The failure UI runs only if no outcome has been handled yet.
         */
        @Override
        protected void onEmptyResponse() {
            if (callerDialog == null) {
                return;
            }
            handleFailureCallback(callerDialog, activityRef.get(), authInfo, callback);
            callerDialog = null;
        }

        @Override
        public void onNetworkError() {
            if (callerDialog == null) {
                return;
            }
            handleFailureCallback(callerDialog, activityRef.get(), authInfo, callback);
            callerDialog = null;
        }
    }

    /**
     * 人脸识别的监听
     */
    private static class LivenessObserver implements RealNameAuthObservable.AuthResultListener {
        /**
         * Holds the activity and dialog strongly until the first result, then drops both so later
         * dispatches are ignored.
         */
        private Activity activity;
        private RealNameAuthDialog dialog;
        private final AuthInfo authInfo;
        private AuthSuccessCallback callback;

        private LivenessObserver(@NonNull Activity activity, @NonNull RealNameAuthDialog dialog, AuthInfo authInfo, @Nullable AuthSuccessCallback callback) {
            this.activity = activity;
            this.dialog = dialog;
            this.authInfo = authInfo;
            this.callback = callback;
        }

        @Override
        public void onResult(boolean result, byte[] token) {
            if (dialog == null || activity == null) {
                return;
            }
            handleLivenessResult(dialog, activity, authInfo, callback, result, token);
            activity = null;
            dialog = null;
        }
    }

    /**
     * The static forwarders let the nested callback classes hand an outcome to a specific dialog
     * instance's private handler.
     */
    static void handleLivenessResult(RealNameAuthDialog realNameAuthDialog, @Nullable Activity activity,
                                     @NonNull AuthInfo authInfo, @Nullable AuthSuccessCallback callback,
                                     boolean result, byte[] token) {
        realNameAuthDialog.onLivenessResult(activity, authInfo, callback, result, token);
    }

    static void handleFailureCallback(RealNameAuthDialog realNameAuthDialog, @Nullable Activity activity,
                                      @NonNull AuthInfo authInfo, @Nullable AuthSuccessCallback callback) {
        realNameAuthDialog.handleFailure(activity, authInfo, callback);
    }

    static void handleSuccessCallback(RealNameAuthDialog realNameAuthDialog, @Nullable Activity activity,
                                      @NonNull AuthInfo authInfo, @Nullable AuthSuccessCallback callback, String confirm) {
        realNameAuthDialog.handleSuccess(activity, authInfo, callback, confirm);
    }

    static void handleTimeoutCallback(RealNameAuthDialog realNameAuthDialog, @Nullable Activity activity, @NonNull AuthInfo authInfo, @Nullable AuthSuccessCallback callback) {
        realNameAuthDialog.handleTimeout(activity, authInfo, callback);
    }

    /**
     * Both dismissAs* helpers only dismiss the dialog and send no statistics event.
     */
    static void dismissAsCancelled(CenteredDialog dialog) {
        dismissDialog(dialog);
    }

    static void dismissAsConfirmed(CenteredDialog dialog) {
        closeDialog(dialog);
    }

    /**
     * Any value other than settings or accel, including LOCATION_MAIN, maps to "main".
     */
    private static String locationName(@DialogLocation int dialogLocation) {
        switch (dialogLocation) {
            case LOCATION_SETTINGS:
                return "settings";
            case LOCATION_ACCEL:
                return "accel";
            default:
                return "main";
        }
    }

    /**
     * Source-only int annotations; they let lint check the arguments and have no effect at
     * runtime.
     */
    @IntDef({LOCATION_ACCEL, LOCATION_MAIN, LOCATION_SETTINGS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogLocation {
    }

    @IntDef({TYPE_ID_CARD, TYPE_FACE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogType {
    }

    /**
     * Returns null when the EditText has no Editable; otherwise returns the current text.
     */
    @Nullable
    private String textOf(@NonNull EditText editText) {
        Editable editable = editText.getText();
        return (editable == null) ? null : editable.toString();
    }

    private void onCancelClick(Activity activity, AuthInfo authInfo, View view) {
        dismissAndReport(activity, this, authInfo.type, authInfo.location);
    }

    private void onCommitClick(Activity activity, AuthInfo authInfo, AuthSuccessCallback callback, View view) {
        submitAuth(activity, authInfo.location, authInfo.type, callback);
    }

    private void onCancelDialog(Activity activity, AuthInfo authInfo, DialogInterface dialog) {
        dismissAndReport(activity, this, authInfo.type, authInfo.location);
    }

    private void onNameClearClick(View view) {
        clearText(nameEdit);
    }

    private void onNumberClearClick(View view) {
        clearText(idCardEdit);
    }

    /**
     * The liveness observer is already registered before this runs, so a denied permission leaves
     * it waiting for a result.
     */
    private void requestCameraPermission(Activity activity, DialogInterface dialog, int which) {
        PermissionsManager.getInstance().requestPermissionsWithCallback(activity, new String[]{"android.permission.CAMERA"}, new PermissionResultAction() {

            @Override
            public void onPermissionDenied(String permission) {
                //没有授权
                CameraPermissionDialog.showDialog(activity);
            }

            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(activity, ActivityFaceAuth.class);
                activity.startActivityForResult(intent, REQUEST_CODE_FACE_AUTH);
            }
        });
    }

    /**
     * Both error tips are hidden first, then each is shown again if its field is invalid, so both
     * errors can appear at once.
     */
    private void submitAuth(@NonNull Activity activity, @DialogLocation int dialogLocation, @DialogType int dialogType, @Nullable AuthSuccessCallback callback) {
        setNameTipVisible(false);
        setIdCardTipVisible(false);
        String name = textOf(nameEdit);
        boolean nameValid = false;
        if (!StringUtils2.isEmpty(name)) {
            // Normalizes the bullet "•" to the middle dot "·" before matching. The normalized name
            // is the one submitted.
            name = name.replaceAll("•", "·");
            nameValid = verifyName(name);
        }
        if (!nameValid) {
            // 姓名输入错误
            setNameTipVisible(true);
        }
        String idCard = textOf(idCardEdit);
        boolean idCardValid = false;
        if (!StringUtils2.isEmpty(idCard)) {
            // Upper-cases x so the submitted number always ends in X; the pattern itself accepts
            // either case.
            idCard = idCard.replaceAll("x", "X");
            idCardValid = verifyIdCardNumber(idCard);
        }
        if (!idCardValid) {
            // 身份证号输入错误
            setIdCardTipVisible(true);
        }
        if (nameValid && idCardValid) {
            // The form closes before the request starts; a failure or timeout reopens a new dialog
            // rather than this one.
            dismiss();
            AuthInfo authInfo = new AuthInfo(name, idCard, dialogLocation, dialogType);
            // 输入正确了，进行实名认证
            if (dialogType == TYPE_ID_CARD) {
                //身份证号
                AccountApi.submitConfirmation(name, idCard, "", new AuthRequestCallback(activity, this, authInfo, callback));
            } else {
                //人脸识别
                livenessObserver = new LivenessObserver(activity, this, authInfo, callback);
                // Registers before launching the face activity so that a dispatched result is not
                // missed.
                RealNameAuthObservable.getInstance().registerObserver(livenessObserver);
                dismiss();
                // With camera permission granted the face activity opens directly. Otherwise a
                // reminder dialog comes first, and its OK button requests the permission.
                boolean hasPermission = PermissionsManager.hasPermission(activity, "android.permission.CAMERA");
                if (hasPermission) {
                    Intent intent = new Intent(activity, ActivityFaceAuth.class);
                    activity.startActivityForResult(intent, REQUEST_CODE_FACE_AUTH);
                } else {
                    PermissionDialogs.showSimpleDialog(activity, R.string.camera_permission_request_remind_dialog_title
                            , R.string.camera_permission_request_remind_dialog_content
                            , R.string.permission_request_remind_dialog_ok_btn, (dialog, which) -> requestCameraPermission(activity, dialog, which));
                }
            }
            // "submit" is reported once, and only when both fields passed validation.
            reportPopupEvent(activity, "submit", authInfo.type, dialogLocation);
        }
    }

    /**
     * Also moves focus back to the cleared field.
     */
    private void clearText(@NonNull EditText editText) {
        editText.setText("");
        editText.requestFocus();
    }

    private void onLivenessResult(@Nullable Activity activity, @NonNull AuthInfo authInfo, @Nullable AuthSuccessCallback callback, boolean result, byte[] token) {
        // Unregisters first, so a failed liveness attempt that reopens the form leaves no stale
        // observer behind.
        RealNameAuthObservable.getInstance().unregisterObserver(livenessObserver);
        DalvolinLog.debug(TAG, String.format("onLivenessResult result=%s", result));
        // A failed liveness check or a missing token reopens the prefilled form instead of calling
        // the API.
        if (!result || token == null) {
            showAuthDialog(activity, authInfo, callback);
            return;
        }
        // Sends the name, the ID number and the liveness token; the response goes through the same
        // AuthRequestCallback path as ID-card submissions.
        AccountApi.submitFaceRecognition(authInfo.name, authInfo.idCard, "", token, new AuthRequestCallback(activity, this, authInfo, callback));
    }

    /**
     * Used by both the cancel button and dialog cancel. It dismisses first, then reports "cancel"
     * with the original type and location.
     */
    private static void dismissAndReport(@NonNull Activity activity, @NonNull CenteredDialog dialog, @DialogType int type, @DialogLocation int location) {
        dialog.dismiss();
        reportPopupEvent(activity, "cancel", type, location);
    }

    private static void dismissDialog(@NonNull CenteredDialog dialog) {
        dialog.dismiss();
    }

    private static void closeDialog(@NonNull CenteredDialog dialog) {
        dialog.dismiss();
    }

    /**
     * 身份证号错误的提示Visible
     */
    public void setIdCardTipVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden tip takes no space in the layout.
        idCardTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 姓名错误的提示Visible
     */
    public void setNameTipVisible(boolean visible) {
        nameTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
