/*
 * Drives the Android VPN consent flow for a game region and reports the outcome to a VpnCallback.
 * requestVpnPermission asks VpnService.prepare for a consent Intent and either starts directly or
 * launches the system dialog with a request code that encodes the RegionType. The hosting Activity
 * must route its activity result to onPermissionResult, which decodes the region again.
 * startVpnForGame asks DalvolinVpnClient to white-list the region and reports granted only on
 * return code 0. The static helpers act on the bound GameVpnService2 and return early when none is
 * bound.
 */
package cn.valnetia.gamemaster.vpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.service.aidl.GameVpnService2;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.dalvolin.common.DalvolinLog;

/**
 * 委托VPN任务的工具类
 */
public class VpnOperator {

    /**
     * 委托VPN权限申请的结果
     */
    public enum FailType {

        /**
         * 无法显示弹窗
         */
        SHOW_SYSTEM_GRANT_DIALOG_FAILED,

        /**
         * 用户拒绝
         */
        REJECTED,

        /**
         * 启动失败
         */
        START_ERROR,
        /**
         * 没有VPN模块
         */
        HAS_NOT_VPN_MODULE,

    }

    public interface VpnCallback {

        /**
         * VPN允许
         */
        void onVpnGranted(@NonNull VpnOperator operator);

        /**
         * VPN未允许
         */
        void onVpnFailed(@NonNull VpnOperator operator, @NonNull VpnOperator.FailType type, int errorCode);
    }

    /**
     * 游戏类型与 requestCode 之间的转换（低4位存放 ordinal + 8）
     */
    public static class RequestCodes {

        /**
         * Ordinal plus 8: ordinal 0 gives 8 and ordinal 3 gives 11. fromRequestCode reads only the
         * low 4 bits, so the round trip holds only while ordinal + 8 stays below 16, that is up to
         * ordinal 7.
         */
        public static int toRequestCode(@NonNull RegionType gameKind) {
            return gameKind.ordinal() + 8;
        }

        @Nullable
        public static RegionType fromRequestCode(int requestCode) {
            // Codes above 0xFFFF are rejected outright.
            if (requestCode > 0xFFFF) {
                return null;
            }
            // Example: 11 & 0xF = 11, minus 8 gives ordinal 3; 27 also has low bits 11 and maps to
            // ordinal 3; 5 gives -3 and is rejected below.
            int gameIdx = (requestCode & 0xF) - 8;
            if (gameIdx < 0 || gameIdx >= RegionType.values().length) {
                return null;
            }
            return RegionType.findByOrdinal(gameIdx);
        }

    }

    @NonNull
    private final VpnCallback callback;

    /**
     * 构造
     */
    public VpnOperator(@NonNull final VpnCallback callback) {
        this.callback = callback;
    }

    /**
     * 根据 requestCode 判断是否 VpnOperator 的 RequestCode
     */
    public static boolean isRequestCodeValid(int requestCode) {
        // Any request code whose low 4 bits decode to an existing region is accepted.
        return RequestCodes.fromRequestCode(requestCode) != null;
    }

    /**
     * 判断 VPN 是否已激活
     */
    public static boolean isVpnActive() {
        // No bound service and a failed remote call are both reported as not running.
        GameVpnService2 vpnService = DalvolinVpnClient.getService();
        if (vpnService == null) {
            return false;
        }
        try {
            return vpnService.isRunning();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 停止 VPN
     *
     * @param reason 停止原因
     */
    public static void stopVpn(@NonNull ServiceProtocol.VpnState reason) {
        GameVpnService2 vpnService = DalvolinVpnClient.getService();
        if (vpnService == null) {
            return;
        }
        try {
            // The stop reason is sent as its enum ordinal.
            vpnService.setMode(reason.ordinal());
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 启动 VPN 服务（服务的 start）
     */
    public static void openVpn() {
        GameVpnService2 vpnService = DalvolinVpnClient.getService();
        if (vpnService == null) {
            return;
        }
        try {
            vpnService.start();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 对一个游戏激活 VPN
     *
     * @param fromActivity 来源Activity
     */
    public void requestVpnPermission(@NonNull Activity fromActivity, @NonNull RegionType gameKind) {
        Intent intent;
        try {
            // prepare returns null when consent is already held; an exception is treated the same
            // way, so startVpnForGame is still attempted.
            intent = VpnService.prepare(fromActivity);
        } catch (Exception e) {
            e.printStackTrace();
            intent = null;
        }
        if (intent == null) {
            startVpnForGame(gameKind);
        } else {
            try {
                // The request code carries the region so that onPermissionResult can tell which
                // game to start.
                fromActivity.startActivityForResult(intent, RequestCodes.toRequestCode(gameKind));
            } catch (Exception e) {
                callback.onVpnFailed(this, VpnOperator.FailType.SHOW_SYSTEM_GRANT_DIALOG_FAILED, 0);
            }
        }
    }

    private void startVpnForGame(@NonNull RegionType gameKind) {
        // If the remote call throws, -1000 stays and is reported as START_ERROR with that code.
        int errorCode = -1000;
        try {
            errorCode = DalvolinVpnClient.addToWhiteList("", gameKind);
        } catch (RemoteException ignored) {
        }
        if (errorCode == 0) {
            callback.onVpnGranted(this);
        } else {
            callback.onVpnFailed(this, VpnOperator.FailType.START_ERROR, errorCode);
        }
    }

    /**
     * Activity 回调
     *
     * @param requestCode 请求代码
     * @param resultCode  结果代码
     * @return 是否为本类发出的请求代码
     */
    public boolean onPermissionResult(int requestCode, int resultCode) {
        RegionType gameKind = RequestCodes.fromRequestCode(requestCode);
        if (gameKind == null) {
            return false;
        }

        DalvolinLog.debug("DalvolinGame", String.format("VPN Rights Dialog Result %d, Kind=%d", resultCode, gameKind.ordinal()));
        // Result codes other than OK and CANCELED trigger no callback, but the method still
        // returns true because the request code was recognized.
        switch (resultCode) {
            case Activity.RESULT_OK:
                startVpnForGame(gameKind);
                break;
            case Activity.RESULT_CANCELED:
                callback.onVpnFailed(this, FailType.REJECTED, 0);
                break;
            default:
                break;
        }
        return true;
    }


}
