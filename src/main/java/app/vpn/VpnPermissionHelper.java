/*
 * Obtains Android VPN permission and then starts acceleration for one target, reporting success or
 * a ResultCode to the Callback. requestVpnPermission calls VpnService.prepare. If no consent
 * intent is needed it starts at once; otherwise it launches the system dialog with a request code
 * that carries the RegionType, encoded by GameKindCodes. The host activity must pass that result
 * to onDialogResult, which decodes the kind and either starts acceleration or reports a refusal.
 * Static helpers query or set the bound GameVpnService2 state and check for the system VPN dialog
 * package.
 */
package app.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.service.aidl.GameVpnService2;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.DalvolinEnvUtils;

public class VpnPermissionHelper {

    /**
     * Failure reasons passed to Callback.onError; within this class only START_ERROR carries a
     * nonzero arg0.
     */
    public enum ResultCode {
        SHOW_SYSTEM_GRANT_DIALOG_FAILED,
        REJECTED,
        START_ERROR,
        HAS_NOT_VPN_MODULE,
        GAME_KIND_NULL,
        VPN_ALWAYS_ON,
    }

    public interface Callback {

        void onError(@NonNull VpnPermissionHelper helper, @NonNull ResultCode code, int arg0);

        void onStarted(@NonNull VpnPermissionHelper helper);
    }

    private static final String TAG = "DalvolinAcc";

    private final String accelerateTarget;

    @NonNull
    private final Callback callback;

    /**
     * Sends the state's ordinal as the mode. Does nothing when no service is bound, and logs a
     * RemoteException instead of throwing it.
     */
    public static void notifyState(@NonNull final ServiceProtocol.VpnState state) {
        GameVpnService2 gameVpnService = DalvolinVpnClient.getService();
        if (gameVpnService == null) {
            return;
        }
        try {
            gameVpnService.setMode(state.ordinal());
        } catch (RemoteException e) {
            DalvolinLog.error(TAG, "", e);
        }
    }

    public static boolean isVpnDialogInstalled(@NonNull Context context) {
        final String PACKAGE_NAME = "com.android.vpndialogs";
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return false;
            }
            // GET_UNINSTALLED_PACKAGES lets the lookup also match a package that was uninstalled
            // with its data kept; a missing package throws NameNotFoundException and yields false.
            return packageManager.getApplicationInfo(PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Adds the target to the VPN client's whitelist for the kind. A return of 0 means started; any
     * other value, including -1000 substituted for a RemoteException, is reported as START_ERROR
     * with that value.
     */
    private void startAccelerate(@NonNull String accelerateTarget, @NonNull RegionType kind) {
        int arg0 = 0;
        try {
            arg0 = DalvolinVpnClient.addToWhiteList(accelerateTarget, kind);
        } catch (RemoteException e) {
            arg0 = -1000;
        }
        if (arg0 == 0) {
            callback.onStarted(this);
        } else {
            callback.onError(this, ResultCode.START_ERROR, arg0);
        }
    }

    /**
     * 在请求码的低4位中编码游戏类型（序号加上偏移量）
     */
    public static class GameKindCodes {

        /**
         * Ordinals are shifted up by 8, so encode(ordinal 2) gives 10 (0xA). Only ordinals 0 to 7
         * fit in the four bits that decode reads back.
         */
        private static final int OFFSET = 8;

        public static int encode(@NonNull RegionType kind) {
            return kind.ordinal() + OFFSET;
        }

        @Nullable
        public static RegionType decode(int code) {
            // Codes above 0xFFFF decode to null. Otherwise only the low four bits count, so 0x1A
            // and 0x0A both give 10 − 8 = ordinal 2.
            if (code > 0xFFFF) {
                return null;
            }
            code = (code & 0xF) - OFFSET;
            // Keeps findByOrdinal to existing indices; for example, code 3 gives 3 − 8 = −5 and
            // returns null.
            if (code < 0 || code >= RegionType.values().length) {
                return null;
            }
            return RegionType.findByOrdinal(code);
        }
    }

    /**
     * True when resultCode decodes to a RegionType, that is, when it could be a request code
     * produced by GameKindCodes.encode.
     */
    public static boolean hasGameKind(int resultCode) {
        return GameKindCodes.decode(resultCode) != null;
    }

    public VpnPermissionHelper(@NonNull String target, @NonNull Callback callback) {
        this.accelerateTarget = target;
        this.callback = callback;
    }

    /**
     * @return true表示是 "永远开启的VPN"，false表示不是或查询失败
     */
    private Boolean isAlwaysOnVpn() {
        // False when the environment reports always-on as unsupported or when reading the secure
        // setting throws; otherwise any nonempty always_on_vpn_app value counts as always-on.
        if (DalvolinEnvUtils.isAlwaysOnVpnUnsupported()) {
            return false;
        }
        try {
            return !TextUtils.isEmpty(Settings.Secure.getString(AppMain.getContext().getContentResolver(),
                    "always_on_vpn_app"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * False both when no service is bound and when the remote call throws.
     */
    public static boolean isVpnRunning() {
        GameVpnService2 gameVpnService = DalvolinVpnClient.getService();
        if (gameVpnService == null) {
            return false;
        }
        try {
            return gameVpnService.isRunning();
        } catch (RemoteException e) {
            DalvolinLog.error(TAG, "", e);
        }
        return false;
    }

    /**
     * resultCode is decoded with GameKindCodes, so it must be the request code passed to
     * startActivityForResult; atResultCode is the Activity result. Returns false only when the
     * kind cannot be decoded, after reporting GAME_KIND_NULL. Every other case returns true, and
     * results other than OK and CANCELED fire no callback.
     */
    public boolean onDialogResult(int resultCode, int atResultCode) {
        RegionType kind = GameKindCodes.decode(resultCode);
        if (kind == null) {
            callback.onError(this, ResultCode.GAME_KIND_NULL, 0);
            return false;
        }
        DalvolinLog.debug(TAG, String.format("VPN Rights Dialog Result %d, Kind=%d", atResultCode, kind.ordinal()));
        switch (atResultCode) {
            case Activity.RESULT_OK: {
                UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.VPN_PERMISSION_POPUP, "agree");
                startAccelerate(accelerateTarget, kind);
                break;
            }
            case Activity.RESULT_CANCELED: {
                UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.VPN_PERMISSION_POPUP, "refuse");
                ResultCode eResultCode;
                // A refusal is reported as VPN_ALWAYS_ON when the always-on VPN setting is
                // nonempty, otherwise as REJECTED.
                if (isAlwaysOnVpn()) {
                    eResultCode = ResultCode.VPN_ALWAYS_ON;
                } else {
                    eResultCode = ResultCode.REJECTED;
                }
                callback.onError(this, eResultCode, 0);
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    /**
     * 如果VPN连接不能就绪，则此函数可能会显示一个对话框，询问用户是否允许VPN连接，
     * 在后续时间.
     */
    public void requestVpnPermission(@NonNull final Activity activity, @NonNull RegionType kind) {
        Intent intent;
        try {
            // If prepare throws, the error is logged and treated like a null intent, so
            // acceleration is attempted as if permission were already granted.
            intent = VpnService.prepare(activity);
        } catch (Exception e) {
            DalvolinLog.error(TAG, "", e);
            intent = null;
        }

        if (intent == null) {
            // VPN授权已经取得了，可以直接加速.
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.JUDGE_WHETHER_VPN_IS_ON, "open");
            startAccelerate(accelerateTarget, kind);
        } else {
            // 需要弹出对话框，请用户授权后再开启加速
            try {
                UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.JUDGE_WHETHER_VPN_IS_ON, "close");
                // The request code carries the kind so that onDialogResult can recover it when the
                // activity result comes back.
                activity.startActivityForResult(intent, GameKindCodes.encode(kind));
            } catch (Exception e) {
                callback.onError(this, ResultCode.SHOW_SYSTEM_GRANT_DIALOG_FAILED, 0);
            }
        }
    }
}
