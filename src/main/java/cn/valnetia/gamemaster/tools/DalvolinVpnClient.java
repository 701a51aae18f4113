/*
 * Exposes a remote VPN acceleration service to the rest of the app as a set of static wrapper
 * methods, using the GameVpnService2 handle held by AppInitializer. Most wrappers follow the same
 * steps. They fetch the handle on each call and return a fixed fallback (false, -1, 0, an empty
 * string or null) when it is absent. Otherwise they forward exactly one remote call and pass any
 * RemoteException to logError, so the caller never sees it. Some entry points (sendGameInfo,
 * requestAuth, addToWhiteList, getCurrentGameKind) throw RemoteException instead. List results are
 * unwrapped from the VpnAccState and VpnAccelGame wrappers, and game lists can be filtered by the
 * device's region. Outside the service, the class also changes the AccelModeManager index and the
 * AccelGameList.refreshBlocked flag.
 */
package cn.valnetia.gamemaster.tools;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.AppInitializer;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.data.AccelGameList;
import cn.valnetia.gamemaster.data.GameAccState;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.service.aidl.GameVpnService2;
import cn.valnetia.gamemaster.service.aidl.VpnAccState;
import cn.valnetia.gamemaster.service.aidl.VpnAccelGame;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.dalvolin.common.EventCallback;
import com.dalvolin.common.Logger;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.utils.RegionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * No field caches the service handle. Each wrapper sees whatever handle AppInitializer holds at
 * the moment it is called, so a service that connects later is picked up without any
 * re-initialisation here.
 */
public class DalvolinVpnClient implements EventCallback {

    /**
     * Shared instance. The wrappers are static and do not use it, so it matters only as an
     * EventCallback implementation.
     */
    public static final DalvolinVpnClient INSTANCE = new DalvolinVpnClient();

    /**
     * Every line this class writes goes out under this one logger tag. Caller-supplied tags appear
     * only in brackets inside the message text.
     */
    private static final String TAG = "DalvolinGame";

    private static final boolean DEBUG = false;

    /**
     * Returns the service's getServerAddress() value. When the service is absent or the call
     * fails, the result is an empty string rather than null. getNetworkInfo behaves the same way,
     * while the other string wrappers fall back to null.
     */
    public static String getUserOperator() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "getUserOperator()");
            return "";
        }

        try {
            return gameVpnService.getServerAddress();
        } catch (RemoteException tr) {
            logError("Dalvolin", "getUserOperator()", tr);
            return "";
        }
    }

    /**
     * Converts each VpnAccState into its gameAccState field, keeping order and size. A null result
     * covers four cases: no service, a remote failure, a null list and an empty list. Callers
     * therefore never receive an empty list and cannot tell these cases apart.
     */
    public static List<GameAccState> getVpnAccelGameState(String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "getVpnAccelGameState()");
            return null;
        }

        try {
            final List<VpnAccState> vpnAccStateList = gameVpnService.getAccStates();
            if (vpnAccStateList == null || vpnAccStateList.isEmpty()) {
                return null;
            }
            // Sized to the source count because exactly one entry is added per element; three
            // states give a three-entry list.
            List<GameAccState> result = new ArrayList<>(vpnAccStateList.size());
            for (VpnAccState elem : vpnAccStateList) {
                result.add(elem.gameAccState);
            }
            return result;
        } catch (RemoteException tr) {
            logError(logTag, "getVpnAccelGameState()", tr);
            return null;
        }
    }

    /**
     * Forwards the network type to isGameSupported(). A false result can mean unsupported, no
     * service or a failed call; only the log shows which.
     */
    public static boolean hasValidNode(int networkType, String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "hasValidNode()");
            return false;
        }
        try {
            return gameVpnService.isGameSupported(networkType);
        } catch (RemoteException tr) {
            logError(logTag, "hasValidNode()", tr);
            return false;
        }
    }

    /**
     * Checks only that a handle exists at this instant. The next wrapper fetches the handle again,
     * so a true result here does not guarantee that a later call reaches the service.
     */
    public static boolean isServiceAvailable() {
        return (getService() != null);
    }

    /**
     * Forwards to isSupported(). Because false also stands for no service or a remote failure, the
     * result cannot separate an unsupported device from an unreachable service.
     */
    public static boolean isDeviceSupportDualWifi() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "isDeviceSupportDualWifi()");
            return false;
        }

        try {
            return gameVpnService.isSupported();
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "isDeviceSupportDualWifi()", tr);
            return false;
        }
    }

    /**
     * Forwards to isReady(), falling back to false when the service is absent or the call throws.
     */
    public static boolean isDualWifiAvailable() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "isDualWifiAvailable()");
            return false;
        }

        try {
            return gameVpnService.isReady();
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "isDualWifiAvailable()", tr);
            return false;
        }
    }

    /**
     * Reports the service's isTunnelActive() result, with the caller's tag labelling any failure
     * log.
     */
    public static boolean isEnableSVIP(String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "isEnableSVIP()");
            return false;
        }

        try {
            return gameVpnService.isTunnelActive();
        } catch (RemoteException tr) {
            logError(logTag, "isEnableSVIP()", tr);
            return false;
        }
    }

    /**
     * Passes the network type to isAppAccelerated(). False also covers no service and failed
     * calls.
     */
    public static boolean isNodeAlreadyDetected(int networkType, String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "isNodeAlreadyDetected()");
            return false;
        }

        try {
            return gameVpnService.isAppAccelerated(networkType);
        } catch (RemoteException tr) {
            logError(logTag, "isNodeAlreadyDetected()", tr);
            return false;
        }
    }

    /**
     * Reports the service's isVip() result. Failures are logged under the label "isVip()" rather
     * than this method's name, which matters when searching logs.
     */
    public static boolean isSupportMtk() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "isVip()");
            return false;
        }
        try {
            return gameVpnService.isVip();
        } catch (RemoteException tr) {
            logError("Dalvolin", "isVip()", tr);
            return false;
        }
    }

    /**
     * Returns getPriority(). The fallback -1 marks no service or a remote failure. The other int
     * queries here use the same sentinel except getIspCode, which falls back to 0.
     */
    public static int networkCheck(String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "networkCheck()");
            return -1;
        }

        try {
            return gameVpnService.getPriority();
        } catch (RemoteException tr) {
            logError(logTag, "networkCheck()", tr);
            return -1;
        }
    }

    public static void notifyESReport(@NonNull String producer) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "notifyESReport()");
            return;
        }

        try {
            gameVpnService.setAccount(producer);
        } catch (RemoteException tr) {
            logError("Dalvolin", "notifyESReport()", tr);
        }
    }

    /**
     * Calls release() on the service. Neither a missing service nor a remote failure is reported
     * to the caller, who gets no signal either way.
     */
    public static void onAPPFinish() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "onAPPFinish()");
            return;
        }

        try {
            gameVpnService.release();
        } catch (RemoteException tr) {
            logError("Dalvolin", "onAPPFinish()", tr);
        }
    }

    public static void onAccelResult(boolean support2wifi) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "onAccelResult()");
        }
    }

    /**
     * Every message, including routine failure reports, is written at error level under TAG with
     * the caller's tag in brackets, e.g. "[DalvolinAcc] VPNUtils method: setDsdaSwitch(), error msg:
     * ...".
     */
    private static void logMessage(String logTag, String msg) {
        Logger.error(TAG, "[" + logTag + "] " + msg);
    }

    /**
     * Builds the message from the method label and the exception's toString() (class name plus
     * message), without a stack trace. Remote failures therefore show only their type and text.
     */
    private static void logError(String logTag, String methodName, Exception e) {
        logMessage(logTag, String.format("VPNUtils method: %s, error msg: %s", methodName, e.toString()));
    }

    /**
     * Returns getGameName() for the package. Both no service and a failed call give null, so
     * callers must handle null.
     */
    public static String queryAccelEffect(String packageName) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "queryAccelEffect()");
            return null;
        }

        try {
            return gameVpnService.getGameName(packageName);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "queryAccelEffect()", tr);
            return null;
        }
    }

    /**
     * Drops the event when no context is available. The white-list scan then goes on without
     * statistics instead of failing.
     */
    private static void sendStatistic(Context context, UmengStatistic.StatisticEvent event, String packageName) {
        if (context == null) {
            return;
        }
        UmengStatistic.sendEvent(context, event, packageName);
    }

    /**
     * Unlike most wrappers, this throws RemoteException when no service is present. The caller
     * package is fixed to "cn.valnetia.gamemaster".
     */
    public static void sendGameInfo(int netType, String port, String gameUid) throws RemoteException {
        requireService().addAccelerateRule(netType, port, gameUid, "cn.valnetia.gamemaster", false);
    }

    @NonNull
    private static GameVpnService2 requireService() throws RemoteException {
        GameVpnService2 service = AppInitializer.INSTANCE.getVpnService();
        if (service == null) {
            Logger.error(TAG, "Vpn Service Interface not found");
            throw new RemoteException("Vpn Service Interface not found");
        }
        return service;
    }

    /**
     * Calls init() on the service; the result of the reset is not returned.
     */
    public static void resetConnectionState() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "resetConnectionState()");
            return;
        }

        try {
            gameVpnService.init();
        } catch (RemoteException tr) {
            logError("Dalvolin", "resetConnectionState()", tr);
        }
    }

    /**
     * Passes value and field to setProxy() in the same order they arrive. Swapping the arguments
     * at a call site would not be caught here.
     */
    public static void sendEventToES(String value, String field) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "sendEventToES()");
            return;
        }

        try {
            gameVpnService.setProxy(value, field);
        } catch (RemoteException tr) {
            logError("Dalvolin", "sendEventToES()", tr);
        }
    }

    /**
     * Forwards the int unchanged to setLogLevel(), with the caller's tag labelling failures.
     */
    public static void sendSetNetworkState(int value, String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "sendSetNetworkState()");
            return;
        }

        try {
            gameVpnService.setLogLevel(value);
        } catch (RemoteException tr) {
            logError(logTag, "sendSetNetworkState()", tr);
        }
    }

    /**
     * Maps open to mode index 1 and closed to 0 in AccelModeManager. The same 1/0 is sent to the
     * service under "key_switch_union_accel".
     */
    public static void sendUnionAccelSwitch(boolean open, String logTag) {
        Logger.info(TAG, String.format("sendUnionAccelSwitch open %s", open));
        // Nothing to do when the stored mode already matches the switch
        if ((open ? 1 : 0) == AccelModeManager.getInstance().getIndex()) {
            return;
        }
        // The index is stored before the service check. A call made while the service is absent or
        // failing therefore still records the new mode. A repeat call with the same value then
        // returns at the early check and never resends it. Example: open=true with index 0 stores
        // 1, and if the service is missing, a second open=true sees index 1 and returns.
        AccelModeManager.getInstance().setIndex(open ? 1 : 0);
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "sendUnionAccelSwitch()");
            return;
        }

        try {
            gameVpnService.setProxyPort("key_switch_union_accel", open ? 1 : 0);
        } catch (RemoteException tr) {
            logError(logTag, "sendUnionAccelSwitch()", tr);
        }
    }

    /**
     * Forwards the flag to setDebug(). Failures are only logged, under "Dalvolin".
     */
    public static void setAddSwitchAddress(boolean flag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "setAddSwitchAddress()");
            return;
        }

        try {
            gameVpnService.setDebug(flag);
        } catch (RemoteException tr) {
            logError("Dalvolin", "setAddSwitchAddress()", tr);
        }
    }

    /**
     * The package name may be null and is passed through as-is to setGameOption() together with
     * the int value.
     */
    public static void setDownloadAccelMode(int value, @Nullable String packageName) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinDownload", "setDownloadAccelMode()");
            return;
        }

        try {
            gameVpnService.setGameOption(value, packageName);
        } catch (RemoteException tr) {
            logError("DalvolinDownload", "setDownloadAccelMode()", tr);
        }
    }

    /**
     * Returns the service's applyFlag() answer. False also means no service or a failed call, so a
     * caller cannot tell a rejected switch from an unreachable service.
     */
    public static boolean setDsdaSwitch(boolean selected) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "setDsdaSwitch()");
            return false;
        }

        try {
            return gameVpnService.applyFlag(selected);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "setDsdaSwitch()", tr);
            return false;
        }
    }

    /**
     * Encodes the foreground flag as 1 or 0 under "key_app_foreground". It shares setProxyPort()
     * with the other keyed switches, so only the key string tells them apart.
     */
    public static void appForeground(boolean appIsForeground) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "appForeground()");
            return;
        }

        try {
            gameVpnService.setProxyPort("key_app_foreground", appIsForeground ? 1 : 0);
        } catch (RemoteException tr) {
            logError("Dalvolin", "appForeground()", tr);
        }
    }

    /**
     * Passes the package name and flag to setGameEnabled() unchanged.
     */
    public static void setGPForegroundEvent(String packageName, boolean isForground) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinGame", "setGPForegroundEvent()");
            return;
        }
        try {
            gameVpnService.setGameEnabled(packageName, isForground);
        } catch (RemoteException tr) {
            logError("DalvolinGame", "setGPForegroundEvent()", tr);
        }
    }

    /**
     * Sends the list unchanged to setWhitelist(). Failure logs use the label
     * "setGameAccelAssistancePackageNames()", not this method's name.
     */
    public static void setAccelPackages(List<String> packageNames) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinGame", "setGameAccelAssistancePackageNames()");
            return;
        }

        try {
            gameVpnService.setWhitelist(packageNames);
        } catch (RemoteException tr) {
            logError("DalvolinGame", "setGameAccelAssistancePackageNames()", tr);
        }
    }

    /**
     * The user's Wi-Fi acceleration switch ("key_user_wifi_accel").
     */
    public static void setWifiAccelEnabled(boolean enabled, String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "setWifiAccelEnabled()");
            return;
        }
        try {
            // Unlike the keyed switches, the boolean is passed directly to setAutoMode() rather
            // than encoded as 1 or 0.
            gameVpnService.setAutoMode(enabled);
        } catch (RemoteException tr) {
            logError(logTag, "setWifiAccelEnabled()", tr);
        }
    }

    /**
     * Tells the engine whether the acceleration in progress has succeeded.
     */
    public static void setAccelResult(boolean success) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "setAccelResult()");
            return;
        }
        try {
            // The flag goes to setNotificationEnabled(). There is no return value, so the caller
            // gets no confirmation that the result was accepted.
            gameVpnService.setNotificationEnabled(success);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "setAccelResult()", tr);
        }
    }

    /**
     * Sent like setThreeChannel, as the int value "key_switch_net_enhance".
     */
    public static void setNetEnhanceEnabled(boolean enabled, String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "setNetEnhanceEnabled()");
            return;
        }
        try {
            gameVpnService.setProxyPort("key_switch_net_enhance", enabled ? 1 : 0);
        } catch (RemoteException tr) {
            logError(logTag, "setNetEnhanceEnabled()", tr);
        }
    }

    /**
     * Sent like setThreeChannel, as the int value "key_switch_boost".
     */
    public static void setBoostEnabled(boolean enabled) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "setBoostEnabled()");
            return;
        }
        try {
            gameVpnService.setProxyPort("key_switch_boost", enabled ? 1 : 0);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "setBoostEnabled()", tr);
        }
    }

    /**
     * Hands the user's sign-in to the engine as a string value of the given type, keyed by the
     * user id; like sendGameInfo it throws RemoteException when no service is present.
     */
    public static void requestAuth(int type, String userId, String accessToken) throws RemoteException {
        // Uses the same addProxyRule() call as setString2. Here failures propagate to the caller
        // instead of being logged and swallowed.
        requireService().addProxyRule(type, userId, accessToken);
    }

    /**
     * Forwards the int state unchanged to setRegion().
     */
    public static void setHotspotState(int state) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "setHotspotState()");
            return;
        }
        try {
            gameVpnService.setRegion(state);
        } catch (RemoteException tr) {
            logError("Dalvolin", "setHotspotState()", tr);
        }
    }

    @Nullable
    public static RegionType getCurrentGameKind() throws RemoteException {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "checkCurrentGameKindFromVpnService()");
            throw new RemoteException();
        }
        int rt = 0;
        try {
            rt = gameVpnService.getState();
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "checkCurrentGameKindFromVpnService()", tr);
        }
        // Bit 0x8000 marks a valid result; the low three bits hold the region ordinal
        if ((rt & 0x8000) == 0) {
            return null;
        }
        // Example: rt = 0x8005 has the validity bit and low bits 5, so RegionType.findByOrdinal(5)
        // is returned. rt = 0x0005 returns null at the check above. Bits between the low three and
        // 0x8000 are ignored.
        return RegionType.findByOrdinal(rt & 7);
    }

    /**
     * Forwards the package name, cache key and compatibility flag to setDns(). Failures are logged
     * under the label "setIsAccel()".
     */
    public static void notifyGameAccel(String packageName, String cacheKey, boolean compatibility, String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "setIsAccel()");
            return;
        }
        try {
            gameVpnService.setDns(packageName, cacheKey, compatibility);
        } catch (RemoteException tr) {
            logError(logTag, "setIsAccel()", tr);
        }
    }

    /**
     * Encodes the switch as 1 or 0 under "key_debug_mtk_switch", using the same keyed call as the
     * other switches.
     */
    public static void debugOnMTKSwitchChanged(boolean on) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "debugOnMTKSwitchChanged()");
            return;
        }
        try {
            gameVpnService.setProxyPort("key_debug_mtk_switch", on ? 1 : 0);
        } catch (RemoteException tr) {
            logError("Dalvolin", "debugOnMTKSwitchChanged()", tr);
        }
    }

    /**
     * Passes the int state unchanged to setQuality(). No range check is made here.
     */
    public static void setIsEmulator(int emulatorState) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "setIsEmulator()");
            return;
        }
        try {
            gameVpnService.setQuality(emulatorState);
        } catch (RemoteException tr) {
            logError("Dalvolin", "setIsEmulator()", tr);
        }
    }

    /**
     * Calls reset() on the service and returns nothing. Failures are only logged under
     * "DalvolinAcc".
     */
    public static void detectAccessDelay() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "detectAccessDelay()");
            return;
        }
        try {
            gameVpnService.reset();
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "detectAccessDelay()", tr);
        }
    }

    /**
     * Forwards the flag to setAccelerateEnabled(). Failures are only logged, under "Dalvolin".
     */
    public static void setJNIDebugMode(boolean isDebug) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "setJNIDebugMode()");
            return;
        }
        try {
            gameVpnService.setAccelerateEnabled(isDebug);
        } catch (RemoteException tr) {
            logError("Dalvolin", "setJNIDebugMode()", tr);
        }
    }

    /**
     * Unlike the on/off switches, this always sends 1 under "key_free_link". No call here sends 0
     * for this key.
     */
    public static void doFreeLink() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinHsReconnect", "doFreeLink()");
            return;
        }
        try {
            gameVpnService.setProxyPort("key_free_link", 1);
        } catch (RemoteException tr) {
            logError("DalvolinHsReconnect", "doFreeLink()", tr);
        }
    }

    /**
     * Forwards the string to setToken(). Failures are logged under "DalvolinHsReconnect".
     */
    public static void setOAID(String oaid) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinHsReconnect", "setOAID()");
            return;
        }
        try {
            gameVpnService.setToken(oaid);
        } catch (RemoteException tr) {
            logError("DalvolinHsReconnect", "setOAID()", tr);
        }
    }

    public static void downloadAccGameList() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinGame", "downloadAccGameList()");
            return;
        }

        // The flag is cleared only when a service exists, and before the remote call. It therefore
        // stays cleared even if pause() then fails.
        AccelGameList.refreshBlocked = false;

        try {
            gameVpnService.pause();
        } catch (RemoteException tr) {
            logError("DalvolinGame", "downloadAccGameList()", tr);
        }
    }

    /**
     * This is the only wrapper that catches Exception rather than RemoteException. Runtime errors
     * thrown by the addProxyRule call are also logged and swallowed instead of reaching the
     * caller.
     */
    public static void setString2(int key, String sK, String sV) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinData", "setString2()");
            return;
        }
        try {
            gameVpnService.addProxyRule(key, sK, sV);
        } catch (Exception tr) {
            logError("DalvolinData", "setString2()", tr);
        }
    }

    /**
     * Calls clearCache() on the service; failures are only logged under "Dalvolin".
     */
    public static void downloadMiscConfig() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "downloadMiscConfig()");
            return;
        }

        try {
            gameVpnService.clearCache();
        } catch (RemoteException tr) {
            logError("Dalvolin", "downloadMiscConfig()", tr);
        }
    }

    public static void setThreeChannel(boolean open) {
        // The requested value is logged at info level before the service check, so it appears in
        // the log even when nothing is sent.
        Logger.info(TAG, String.format("setThreeChannel open %s", open));
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "setThreeChannel()");
            return;
        }
        try {
            gameVpnService.setProxyPort("key_switch_triple_path", open ? 1 : 0);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "setThreeChannel()", tr);
        }
    }

    @Nullable
    public static List<AccelGame> getAccelGameList(boolean isForeign) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinGame", "getAccelGameList()");
            return null;
        }

        try {
            List<VpnAccelGame> dataList = gameVpnService.getGameList(isForeign);
            if (dataList == null) {
                return null;
            }
            return filterAccelGames(dataList);
        } catch (RemoteException tr) {
            logError("DalvolinGame", "getAccelGameList()", tr);
            return null;
        }
    }

    /**
     * Passes the string to removeGame(). Failures are only logged under "Dalvolin".
     */
    public static void setUserOperator(@NonNull String userOperator) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "setUserOperator()");
            return;
        }

        try {
            gameVpnService.removeGame(userOperator);
        } catch (RemoteException tr) {
            logError("Dalvolin", "setUserOperator()", tr);
        }
    }

    /**
     * Keeps each game whose support flag matches RegionUtils.isForeignRegion(): supportsForeign()
     * in a foreign region, otherwise supportsMainland(). Order is kept, and the region is read
     * again for each element. Example: in a mainland region, [A foreign-only, B both] yields [B],
     * even if getAccelGameList was called with isForeign true.
     */
    public static List<AccelGame> filterAccelGames(@NonNull List<VpnAccelGame> dataList) {
        // The input size is an upper bound, since entries can only be dropped.
        List<AccelGame> result = new ArrayList<>(dataList.size());
        for (VpnAccelGame gameElem : dataList) {
            final AccelGame game = gameElem.accelGame;
            if (RegionUtils.isForeignRegion() ? game.supportsForeign() : game.supportsMainland()) {
                result.add(gameElem.accelGame);
            }
        }
        return result;
    }

    /**
     * Forwards the flag to setWifiOnly(); failures are only logged under "DalvolinAcc".
     */
    public static void setVpnFullProxyMode(boolean apply) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "setVpnFullProxyMode()");
            return;
        }

        try {
            gameVpnService.setWifiOnly(apply);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "setVpnFullProxyMode()", tr);
        }
    }

    /**
     * Returns getPingCount(), or -1 when the service is absent or the call throws.
     */
    public static int getAccelStatus(String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "getAccelStatus()");
            return -1;
        }

        try {
            return gameVpnService.getPingCount();
        } catch (RemoteException tr) {
            logError(logTag, "getAccelStatus()", tr);
            return -1;
        }
    }

    /**
     * Passes the mode int unchanged to setTimeout().
     */
    public static void setVpnProxyMode(int mode) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "setVpnProxyMode()");
            return;
        }

        try {
            gameVpnService.setTimeout(mode);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "setVpnProxyMode()", tr);
        }
    }

    public static void setWiFiAccelStrategy(int strategy) {
        Logger.info(TAG, String.format("setWiFiAccelStrategy strategy=%d", strategy));
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "setWiFiAccelStrategy()");
            return;
        }

        try {
            // Collapses the int strategy to a boolean. 0 sends false to setSpeedMode() and any
            // other value, negatives included, sends true; for example 2 and -1 both send true.
            gameVpnService.setSpeedMode(strategy != 0);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "setWiFiAccelStrategy()", tr);
        }
    }

    /**
     * Returns getAppId() for the given string, or -1 when the service is absent or the call fails.
     */
    public static int getAccelUidByGameUid(String ip6Port) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinGame", "getAccelUidByGameUid()");
            return -1;
        }

        try {
            return gameVpnService.getAppId(ip6Port);
        } catch (RemoteException tr) {
            logError("DalvolinGame", "getAccelUidByGameUid()", tr);
            return -1;
        }
    }

    private static void logNoService(String logTag, String methodName) {
    }

    /**
     * Returns getTunnelName(), falling back to an empty string. Failures are logged under the
     * label "getAutoOperator()".
     */
    public static String getNetworkInfo() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "getAutoOperator()");
            return "";
        }

        try {
            return gameVpnService.getTunnelName();
        } catch (RemoteException tr) {
            logError("Dalvolin", "getAutoOperator()", tr);
            return "";
        }
    }

    /**
     * Hands the Intent as given to the service through sendIntent(). Nothing in this method starts
     * an Android component itself.
     */
    public static void startDualWifiService(Intent intent) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "startDualWifiService()");
            return;
        }

        try {
            gameVpnService.sendIntent(intent);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "startDualWifiService()", tr);
        }
    }

    /**
     * Returns null when AppInitializer holds no handle. The non-throwing wrappers check for that
     * and fall back, while requireService turns it into an exception.
     */
    public static GameVpnService2 getService() {
        return AppInitializer.INSTANCE.getVpnService();
    }

    /**
     * Forwards every argument except logTag, in the same order, to startVpn(). logTag only labels
     * failure logs.
     */
    public static void startNodeDetect(int netType, String host, String user, String logTag,
                                       boolean isExpand, boolean canUdp, long timeOut, String vip)
    {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "startNodeDetect()");
            return;
        }

        try {
            gameVpnService.startVpn(netType, host, user, isExpand, canUdp, timeOut, vip);
        } catch (RemoteException tr) {
            logError(logTag, "startNodeDetect()", tr);
        }
    }

    /**
     * Returns getConfig(name, defValue). When the service is absent or the call fails, the result
     * is null rather than defValue, so callers that want the default must apply it themselves.
     */
    @Nullable
    public static String getJNIString(@NonNull String name, @Nullable String defValue) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "getJNIString()");
            return null;
        }
        try {
            return gameVpnService.getConfig(name, defValue);
        } catch (RemoteException tr) {
            logError("Dalvolin", "getJNIString()", tr);
            return null;
        }
    }

    /**
     * Passes the four arguments in order to updateRule(). Failures are only logged under
     * "Dalvolin".
     */
    public static void startPing(int netType, String svc, String svcType, int loop) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "startPing()");
            return;
        }

        try {
            gameVpnService.updateRule(netType, svc, svcType, loop);
        } catch (RemoteException tr) {
            logError("Dalvolin", "startPing()", tr);
        }
    }

    /**
     * Returns getUid(), falling back to 0 rather than -1, so a 0 here may mean no service or a
     * failed call. Logs use the label "getLastRequestMobileFdErrorCode()".
     */
    public static int getIspCode() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "getLastRequestMobileFdErrorCode()");
            return 0;
        }
        try {
            return gameVpnService.getUid();
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "getLastRequestMobileFdErrorCode()", tr);
            return 0;
        }
    }

    /**
     * Passes the same four arguments as startPing, in order, to addGame().
     */
    public static void startUDPSpeedDetect(int netType, String svc, String svcType, int loop) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "startUDPSpeedDetect()");
            return;
        }

        try {
            gameVpnService.addGame(netType, svc, svcType, loop);
        } catch (RemoteException tr) {
            logError("Dalvolin", "startUDPSpeedDetect()", tr);
        }
    }

    /**
     * Unwraps every VpnAccelGame from getAllGames() with no region filtering, unlike
     * getAccelGameList. No service, a failed call, and a null or empty list all give null.
     */
    @Nullable
    public static List<AccelGame> getLinkAccelGameList() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinGame", "getLinkAccelGameList()");
            return null;
        }

        try {
            final List<VpnAccelGame> dataList = gameVpnService.getAllGames();
            if (dataList == null || dataList.isEmpty()) {
                return null;
            }
            List<AccelGame> result = new ArrayList<>();
            for (VpnAccelGame gameElem : dataList) {
                result.add(gameElem.accelGame);
            }
            return result;
        } catch (RemoteException tr) {
            logError("DalvolinGame", "getLinkAccelGameList()", tr);
            return null;
        }
    }

    /**
     * requireService runs first, so a missing service throws before the package scan and its
     * statistics. The package list is null when GameManager reports no games, otherwise a possibly
     * empty list; the info log shows -1 for null. The region is sent as its ordinal, so the third
     * constant becomes 2. A RemoteException from addGames propagates.
     */
    public static int addToWhiteList(@NonNull String gameUid, @NonNull RegionType regionType) throws RemoteException {
        GameVpnService2 service = requireService();
        List<String> pkgNames = getPackageNamesIfNeedAddWhiteList();
        Logger.info(TAG, String.format("getPackageNamesIfNeedAddWhiteList() return %d", pkgNames == null ? -1 : pkgNames.size()));
        return service.addGames(gameUid, regionType.ordinal(), pkgNames);
    }

    /**
     * Returns getVersion(), or -1 when the service is absent or the call throws.
     */
    public static int getLocalPort() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinGame", "getLocalPort()");
            return -1;
        }
        try {
            return gameVpnService.getVersion();
        } catch (RemoteException tr) {
            logError("DalvolinGame", "getLocalPort()", tr);
            return -1;
        }
    }

    /**
     * Forwards the network type and line name to updateGame().
     */
    public static void startWifiConnectDevicesDetect(int netType, String lineName) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "startWifiConnectDevicesDetect()");
            return;
        }
        try {
            gameVpnService.updateGame(netType, lineName);
        } catch (RemoteException tr) {
            logError("Dalvolin", "startWifiConnectDevicesDetect()", tr);
        }
    }

    /**
     * Returns getLocalAddress(), or null when the service is absent or the call fails.
     */
    public static String getMtkDeviceId() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "getMtkDeviceId()");
            return null;
        }

        try {
            return gameVpnService.getLocalAddress();
        } catch (RemoteException tr) {
            logError("Dalvolin", "getMtkDeviceId()", tr);
            return null;
        }
    }

    /**
     * Calls disconnect() on the service; failures are only logged under "Dalvolin".
     */
    public static void stopForegroundService() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "stopForegroundService()");
            return;
        }

        try {
            gameVpnService.disconnect();
        } catch (RemoteException tr) {
            logError("Dalvolin", "stopForegroundService()", tr);
        }
    }

    /**
     * Collects package names from GameManager.getNonSpaceGames(), stripping the ".spaceaccel"
     * suffix and skipping null names. Fake-accel entries and repeated names are dropped. Returns
     * null only when GameManager's list is empty; if every entry is dropped, the result is an
     * empty list.
     */
    @Nullable
    private static List<String> getPackageNamesIfNeedAddWhiteList() {
        List<AppInfo> list = GameManager.getInstance().getNonSpaceGames();
        if (list.isEmpty()) {
            return null;
        }

        List<String> pkgNames = new ArrayList<>();
        for (AppInfo appInfo : list) {
            String pkgName = appInfo.getPackageName();
            if (pkgName == null) {
                continue;
            }
            // Strip the ".spaceaccel" suffix to get the original package name
            pkgName = (pkgName.endsWith(".spaceaccel")) ?
                    pkgName.substring(0, pkgName.indexOf(".spaceaccel")) : pkgName;
            // An entry is kept only if it is not fake-accel and its stripped name is new. Example:
            // "com.a.game" and "com.a.game.spaceaccel" both strip to "com.a.game", so the second
            // is dropped. The else branch also runs for such duplicates, sending FAKE_ACCEL_GAME
            // with the unstripped name.
            if (!appInfo.isFakeAccel() && !pkgNames.contains(pkgName)) {
                pkgNames.add(pkgName);
            } else {
                sendStatistic(AppMain.getContext(), UmengStatistic.StatisticEvent.FAKE_ACCEL_GAME, appInfo.getPackageName());
            }
        }
        return pkgNames;
    }

    /**
     * Calls close() on the service. Failures are only logged, under "DalvolinAcc".
     */
    public static void stopDualWifiService() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "stopDualWifiService()");
            return;
        }

        try {
            gameVpnService.close();
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "stopDualWifiService()", tr);
        }
    }

    /**
     * Returns getNetworkType(), or -1 when the service is absent or the call throws.
     */
    public static int getProxyInitResult(String logTag) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService(logTag, "getProxyInitResult()");
            return -1;
        }
        try {
            return gameVpnService.getNetworkType();
        } catch (RemoteException tr) {
            logError(logTag, "getProxyInitResult()", tr);
            return -1;
        }
    }

    /**
     * Passes the int unchanged to setMtu(); failures are only logged under "DalvolinAcc".
     */
    public static void updateAccNotify(int passType) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "updateAccNotify()");
            return;
        }
        try {
            gameVpnService.setMtu(passType);
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "updateAccNotify()", tr);
        }
    }

    /**
     * Returns the service's getVersionName() string, or null when the service is absent or the
     * call fails.
     */
    @Nullable
    public static String getProxyPortForWebView() {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinAcc", "getProxyPortForWebView()");
            return null;
        }

        try {
            return gameVpnService.getVersionName();
        } catch (RemoteException tr) {
            logError("DalvolinAcc", "getProxyPortForWebView()", tr);
            return null;
        }
    }

    /**
     * Package-private, unlike the other wrappers, so only code in this package can call it. It
     * forwards to resume().
     */
    static void uploadAnnualReport()
    {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "uploadAnnualReport()");
            return;
        }
        try {
            gameVpnService.resume();
        } catch (RemoteException tr) {
            logError("Dalvolin", "uploadAnnualReport()", tr);
        }
    }

    /**
     * Returns getGameStatus() for the package, or -1 when the service is absent or the call
     * throws.
     */
    public static int getSupportGameUidByPackageName(String packageName) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("DalvolinGame", "getSupportGameUidByPackageName()");
            return -1;
        }
        try {
            return gameVpnService.getGameStatus(packageName);
        } catch (RemoteException tr) {
            logError("DalvolinGame", "getSupportGameUidByPackageName()", tr);
            return -1;
        }
    }

    /**
     * Returns getGamePackage() for the network type, or null when the service is absent or the
     * call fails.
     */
    @Nullable
    public static String getUDPSpeedDetectResult(int netType) {
        GameVpnService2 gameVpnService = getService();
        if (gameVpnService == null) {
            logNoService("Dalvolin", "getUDPSpeedDetectResult()");
            return null;
        }

        try {
            return gameVpnService.getGamePackage(netType);
        } catch (RemoteException tr) {
            logError("Dalvolin", "getUDPSpeedDetectResult()", tr);
            return null;
        }
    }

    @Override
    public void onEvent(String key, String value) {
    }

    @Override
    public void onError(int error, String libName, int wantedVersion) {
    }

    @Override
    public void onValue(int key, String sK, String sV) {
    }
}
