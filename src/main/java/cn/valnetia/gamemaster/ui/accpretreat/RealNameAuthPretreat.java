/*
 * Decides before acceleration whether a foreign game needs the user's real-name identity checked,
 * then either proceeds through applyMode, starts the auth dialog, or asks the server for
 * permission. prepare filters out cases that need no check, and checkRealNameAuth branches on the
 * locally stored identity status. For some statuses a permission request goes out with
 * AccelPermissionRequestCallback, which holds the activity and this pretreat only weakly. On
 * reply, the callback either proceeds or shows the anti-addiction tip. Network failures, non-200
 * replies and unparsable bodies all fall back to proceeding.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.realnameauth.RealNameAuthDialog;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.facerecognition.FaceRecognitionManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.DalvolinLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加速前处理：实名认证
 *
 * <p>主要是确保加速前已经经过实名认证<br></p>
 */
public class RealNameAuthPretreat extends PretreatmentMode {

    private static final String TAG = "DalvolinAcc";

    public static final int RESULT_ALLOWED = 0;
    public static final int RESULT_NEED_AUTH = 2;

    /**
     * Identity status codes read from LocalUserInfo and switched on in checkRealNameAuth.
     */
    public static final int IDENTIFY_UNKNOWN = 0;
    public static final int IDENTIFY_ADULT = 1;
    public static final int IDENTIFY_NOT_ADULT = 2;
    public static final int IDENTIFY_PASSED = 3;
    public static final int IDENTIFY_OTHER = 4;

    /**
     * Turns the server's permission reply into either continuing acceleration or showing the
     * real-name tip, with every failure path treated as granted.
     */
    private static class AccelPermissionRequestCallback extends NetCallback {

        /**
         * 请求返回数据中，[permission]的值，表示用户被允许加速
         */
        private static final int STATUS_ALLOWED = 1;

        /**
         * 请求返回数据中，[permission]的值，表示用户不被允许加速，需要实名制
         */
        private static final int STATUS_DENIED = 2;

        /**
         * Weak references keep an in-flight request from holding the screen or the pretreat alive.
         * If the pretreat is collected, the reply is dropped; a collected activity reaches
         * proceedIfNotFinishing or showRealNameDialog as null.
         */
        private final WeakReference<Activity> activityRef;
        private final WeakReference<RealNameAuthPretreat> pretreatRef;
        private final AccelGameInfo accelGame;

        public AccelPermissionRequestCallback(@Nullable Activity activity, @NonNull RealNameAuthPretreat pretreat,
            AccelGameInfo accelerateGame) {
            super(activity);
            this.activityRef = new WeakReference<>(activity);
            this.pretreatRef = new WeakReference<>(pretreat);
            this.accelGame = accelerateGame;
        }

        private void onPermissionGranted() {
            RealNameAuthPretreat pretreat = this.pretreatRef.get();
            if (pretreat == null) {
                return;
            }
            pretreat.proceedIfNotFinishing(this.activityRef.get(), this.accelGame);
        }

        private void onRealNameRequired() {
            RealNameAuthPretreat pretreat = this.pretreatRef.get();
            if (pretreat == null) {
                return;
            }
            pretreat.showRealNameDialog(this.activityRef.get());
        }

        private void handlePermissionResponse(byte[] responseBody) {
            if (responseBody == null) {
                onEmptyResponse();
                return;
            }
            try {
                JSONObject jsonResult = new JSONObject(new String(responseBody));
                int permission = jsonResult.getInt("permission");
                DalvolinLog.info(RealNameAuthPretreat.TAG,
                    String.format("Request accel permission success result=%d.", permission));
                // Only the value 2 blocks; any other value, such as 1 or 0, proceeds and then
                // stores the returned identityStatus in AccountManager.
                if (permission != 2) {
                    onPermissionGranted();
                    AccountManager.getInstance().setIdentityStatus(jsonResult.getInt("identityStatus"));
                } else {
                    onRealNameRequired();
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing permission key lands here and falls back to the
                // empty-response path, which proceeds.
                this.onEmptyResponse();
                DalvolinLog.error("", "", e);
            }
        }

        @Override
        protected void onEmptyResponse() {
            // Empty or failed replies do not block the user; they go through onPermissionGranted
            // just like an allowed result.
            DalvolinLog.warn(RealNameAuthPretreat.TAG, "AccelPermissionRequestCallback onFailure.");
            this.onPermissionGranted();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            final int httpCode = response.code;
            final byte[] responseBody = response.body;
            DalvolinLog.debug(RealNameAuthPretreat.TAG, String.format("AccelPermissionRequestCallback response=%s",
                responseBody == null ? "null" : new String(responseBody)));
            // Any status other than 200, for example 403 or 500, skips parsing and proceeds via
            // onEmptyResponse.
            if (httpCode != 200) {
                this.onEmptyResponse();
                return;
            }
            this.handlePermissionResponse(response.body);
        }
    }

    @SuppressWarnings("ALL")
    static void proceedAfterCheck(RealNameAuthPretreat pretreat, Activity activity, AccelGameInfo accelGame) {
        pretreat.proceedIfNotFinishing(activity, accelGame);
    }

    @SuppressWarnings("ALL")
    static void showRealNameDialogFromCallback(RealNameAuthPretreat pretreat, Activity activity) {
        pretreat.showRealNameDialog(activity);
    }

    private void continueAfterFaceRecognition(Activity activity, AccelGameInfo accelGameInfo) {
        applyMode(activity, accelGameInfo);
    }

    private void continueAfterRealNameDialog(Activity activity, AccelGameInfo accelGameInfo) {
        applyMode(activity, accelGameInfo);
    }

    /**
     * Skips applyMode when the activity is gone, so a late network reply for a closed screen
     * starts nothing.
     */
    private void proceedIfNotFinishing(Activity activity, @NonNull AccelGameInfo accelGame) {
        if (!UiUtils.isActivityGone(activity)) {
            applyMode(activity, accelGame);
        }
    }

    private void showRealNameDialog(Activity activity) {
        if (!UiUtils.isActivityGone(activity)) {
            RealNameAuthDialog.showAntiAddictionTip(activity);
        }
    }

    private void checkRealNameAuth(@NonNull final Activity activity, @NonNull final AccelGameInfo accelGameInfo) {
        // Without a local user record the identity check is skipped and acceleration proceeds.
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        if (userInfo == null) {
            applyMode(activity, accelGameInfo);
            return;
        }
        int identityStatus = userInfo.getIdentityStatus();
        DalvolinLog.debug(TAG, String.format("real name auth identity status =%d", identityStatus));
        // Passed users (3) proceed at once and status 4 always asks the server. Every other status
        // first checks face recognition, which takes priority over the inner switch.
        switch (identityStatus) {
            case IDENTIFY_PASSED:
                applyMode(activity, accelGameInfo);
                break;
            case IDENTIFY_OTHER:
                requestAccelPermission(activity, this, accelGameInfo);
                break;
            default:
                if (FaceRecognitionManager.getInstance().needsFaceRecognition()) {
                    // Face recognition and plain real-name auth both go through startAuth with
                    // different numeric arguments, and resume through applyMode via the callback
                    // passed in.
                    RealNameAuthDialog.startAuth(activity, 1, 1,
                            () -> this.continueAfterFaceRecognition(activity, accelGameInfo)
                    );
                    break;
                }
                // Case order does not change matching. 0 reports an unidentified user and starts
                // auth; 1 reports an adult and falls through to proceed; 2 reports a minor and
                // asks the server. Any other value, such as 5, proceeds without a report.
                switch (identityStatus) {
                    case IDENTIFY_UNKNOWN:
                        reportIdentifyStatus(activity.getApplicationContext(), false, "unknown");
                        RealNameAuthDialog.startAuth(activity, 1, 0,
                                () -> this.continueAfterRealNameDialog(activity, accelGameInfo)
                        );
                        break;
                    case IDENTIFY_ADULT:
                        reportIdentifyStatus(activity.getApplicationContext(), true, "yes");
                        // fall through
                    default:
                        applyMode(activity, accelGameInfo);
                        break;
                    case IDENTIFY_NOT_ADULT:
                        reportIdentifyStatus(activity.getApplicationContext(), true, "no");
                        // This is the last case, so no break is needed here; the outer break still
                        // ends the outer switch.
                        requestAccelPermission(activity, this, accelGameInfo);
                }
                break;
        }
    }

    private static void reportIdentifyStatus(@NonNull Context context, boolean isIdentified, String isGrownUp) {
        HashMap<String, String> map = new HashMap<>();
        // The event records both flags as strings, for example is_identified "true" with
        // is_grown_up "no" for a minor.
        map.put("is_identified", String.valueOf(isIdentified));
        map.put("is_grown_up", isGrownUp);
        UmengStatistic.sendEventWithMap(context, "id_verify_status_before_accel", map);
    }

    private static void requestAccelPermission(@NonNull Activity activity, RealNameAuthPretreat pretreat,
                                               AccelGameInfo accelerateGame) {
        AccountApi.queryAccelPermission(new AccelPermissionRequestCallback(activity, pretreat, accelerateGame));
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new DirectPretreatment();
    }

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo accelGameInfo) {
        // Auth is checked only for foreign games, only when AccelManager reports it is needed, and
        // only for users who are not new. Failing any one of these skips everything below and
        // proceeds directly.
        if (!accelGameInfo.isForeign() || !AccelManager.getInstance().needsRealNameAuth() || UserAuthManager.isNewUser()) {
            DalvolinLog.debug(TAG, "RealNameAuthMode no need auth");
            applyMode(activity, accelGameInfo);
            return;
        }
        // The config switch must equal 2 exactly for the check to run; a value of 0, 1 or 3 skips
        // it and proceeds.
        if (SundryConfigLoader.getSundryConfig().getRealNameAuthSwitch() != 2) {
            applyMode(activity, accelGameInfo);
            return;
        }
        checkRealNameAuth(activity, accelGameInfo);
    }

}
