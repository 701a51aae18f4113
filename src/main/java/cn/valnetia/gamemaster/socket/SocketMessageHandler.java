/*
 * Decodes one packet as a protobuf CallbackRequest, maps its method ordinal to a CallbackMethod
 * and routes the request to a handler. Some handlers decode the payload on the caller's thread and
 * hand the results to MainThreadDispatcher, DiagnoseManager or AppCacheDir. Others post the work
 * to MainThreadHandler and decode or act on the main thread. Parcel payloads are read field by
 * field, so each reader must follow the order in which the sender wrote them. Unknown method
 * ordinals are ignored, and protobuf parse errors are logged rather than thrown to the caller.
 */
package cn.valnetia.gamemaster.socket;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.AccelGameList;
import cn.valnetia.gamemaster.data.DiagnoseManager;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.StoneEventHandler;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.Logger;
import com.dalvolin.common.auth.JWTTokenResp;

import app.vpn.ElapsedTimeHolder;
import app.vpn.MainThreadDispatcher;
import app.vpn.VpnCloseObserverManager;

import data.data_trans.AuthTokenResultOuterClass;
import data.data_trans.AuthUserAccelStatusResultOuterClass;
import data.data_trans.CallbackRequestOuterClass;

import delay.DelayObserverHub;

import java.io.IOException;
import java.io.StringReader;

class SocketMessageHandler {

    /**
     * Payload is a Parcel with two strings, the type and then the event, passed to
     * StoneEventHandler. Any exception is swallowed, and the finally block recycles the parcel.
     */
    private static void dispatchStatEvent(ByteString data) {

        final Parcel parcel = Parcel.obtain();
        if (data == null) {
            return;
        }
        try {
            byte[] bytes = data.toByteArray();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
             String typeString = parcel.readString();
             String eventString = parcel.readString();
            StoneEventHandler.onEvent(typeString, eventString);
        } catch (Exception e) {

        } finally {
            parcel.recycle();
        }
    }

    private static void refreshData() {
        AccelGameList.getInstance().refreshGames();
    }

    private static void forwardLogMessage(String msg) {
        DelayObserverHub.getInstance().onDelayResult(msg);
    }

    /**
     * reason is a VpnState ordinal. Duration statistics are sent only for VPN_REVOKE or BY_PROXY
     * and only when a nonzero start timestamp exists. The timestamp is reset afterwards for every
     * reason.
     */
    private static void onVpnClosed(int reason) {
        Logger.debug("NovaAcc", String.format("onVpnClosed Broadcast event received, reason=%d", reason));
        VpnCloseObserverManager.getInstance().notifyVpnClosed(reason);
        Context context = AppMain.getContext();
        if (ServiceProtocol.VpnState.VPN_REVOKE.ordinal() == reason || ServiceProtocol.VpnState.BY_PROXY.ordinal() == reason) {
            long startTime = ElapsedTimeHolder.getInstance().getTimestamp();
            if (startTime != 0) {
                // Integer division truncates, so 300999 ms gives 300 and falls in "121~300s";
                // ">300s" needs at least 301 s. For example, 45000 ms gives 45 and the bucket
                // "31~120s". A negative elapsed time gives "-1".
                long totalSec = (System.currentTimeMillis() - startTime) / 1000;
                String categoryValue;
                if (totalSec > 300) {
                    categoryValue = ">300s";
                } else if (totalSec >= 121) {
                    categoryValue = "121~300s";
                } else if (totalSec >= 31) {
                    categoryValue = "31~120s";
                } else if (totalSec >= 11) {

                    categoryValue = "11~30s";
                } else if (totalSec >= 0) {
                    categoryValue = "0~10s";
                } else {
                    categoryValue = "-1";
                }
                UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.ACCELERATE_STOP_VPNOFF_ABNORMAL, categoryValue);
            }
        }

        ElapsedTimeHolder.getInstance().reset();
    }

    /**
     * Same Parcel layout as dispatchStatEvent, two strings, but the event goes to UmengStatistic
     * by name with a value. Errors are swallowed.
     */
    private static void handleStatisticEvent(ByteString data) {
        Parcel parcel = Parcel.obtain();
        if (data == null) {
            return;
        }
        try {

            byte[] bytes = data.toByteArray();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            String typeString = parcel.readString();
            String eventString = parcel.readString();
            UmengStatistic.sendEventByNameWithValue(AppMain.getContext(), typeString, eventString);

        } catch (Exception e) {

        } finally {
            parcel.recycle();
        }
    }


    /**
     * The post* helpers run their handler later on the main thread; the lambda keeps the
     * ByteString or value until then.
     */
    private static void postEvent(ByteString data) {
        MainThreadHandler.getInstance().post(() -> dispatchStatEvent(data));
    }
    private static void postAccGamesResult() {
        MainThreadHandler.getInstance().post(SocketMessageHandler::refreshData);

    }

    private static void postDelayTime(String msg) {
        MainThreadHandler.getInstance().post(() -> forwardLogMessage(msg));
    }

    /**
     * Parcel layout is int request id, int result, then a string. The string is parsed as
     * JWTTokenResp JSON only when result is 201 and the string is non-empty. In every other case,
     * and when parsing fails, null is posted with the id and result.
     */
    private static void onJwtTokenResult(ByteString data) {
        final Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = data.toByteArray();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            int requestid = parcel.readInt();
            int result = parcel.readInt();
            String extraData = parcel.readString();
            JWTTokenResp jsonData = null;
            if (result == 201 && !TextUtils.isEmpty(extraData)) {
                JsonReader reader = new JsonReader(new StringReader(extraData));
                try {
                    jsonData = JWTTokenResp.fromJson(reader);
                } catch (IOException e) {
                    Logger.error("", "", e);
                } finally {
                    CommonUtils.closeQuietly(reader);
                }
            }
            MainThreadDispatcher.getInstance().postAuthResult(requestid, result, jsonData);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Parcel layout is int result and then the trace id string.
     */
    private static void onPingResult(ByteString data) {

        final Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = data.toByteArray();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            int result = parcel.readInt();
            String traceid = parcel.readString();
            DiagnoseManager.getInstance().onPingResult(result, traceid);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Protobuf payload; an InvalidProtocolBufferException reaches dispatchMessage, which logs it.
     */
    private static void onTokenResult(ByteString data) throws InvalidProtocolBufferException {
        AuthTokenResultOuterClass.AuthTokenResult retObject = AuthTokenResultOuterClass.AuthTokenResult.parseFrom(data);
        String serverIp = retObject.getIp();
        byte[] token = retObject.getToken().toByteArray();
        int length = retObject.getLength();
        int expires = retObject.getExpires();
        boolean result = retObject.getResult();
        int errCode = retObject.getCode();
        MainThreadDispatcher.getInstance().postData(serverIp, token, length, expires, result, errCode);
    }


    /**
     * Protobuf payload handled like onTokenResult; the status field is passed on as authExpired.
     */
    private static void onUserAccelStatusResult(ByteString data) throws InvalidProtocolBufferException {
        AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult retObject = AuthUserAccelStatusResultOuterClass.AuthUserAccelStatusResult.parseFrom(data);
        String shortName = retObject.getShortId();
        int authExpired = retObject.getStatus();
        String expiredTime = retObject.getExpiredTime();
        boolean result = retObject.getResult();
        int errCode = retObject.getCode();
        MainThreadDispatcher.getInstance().postEvent(shortName, authExpired, expiredTime, result, errCode);

    }

    /**
     * Takes its values from the request's scalar fields, not from the data payload.
     */
    private static void onUserConfigResult(String shortName, int confValue, boolean result) {
        MainThreadDispatcher.getInstance().postFlag(shortName, confValue, result);

    }

    /**
     * Parcel layout is int result and then int device count.
     */
    private static void onWifiDevicesResult(ByteString data) {

        final Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = data.toByteArray();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            int result = parcel.readInt();
            int deviceCount = parcel.readInt();
            DiagnoseManager.getInstance().onWifiConnectDevicesResult(result, deviceCount);
        } finally {
            parcel.recycle();
        }
    }


    /**
     * Reads only the result for the log, and signals AppCacheDir whatever that result is.
     */
    private static void onTunnelDialResult(ByteString data) {
        final Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = data.toByteArray();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            int result = parcel.readInt();
            Logger.info("NovaAcc", "onTunnelDialResult result=" + result);
            AppCacheDir.onTunnelDialed();
        } finally {
            parcel.recycle();
        }
    }

    private static void postVpnClose(int code) {
        MainThreadHandler.getInstance().post(() -> onVpnClosed(code));
    }

    /**
     * Entry point for one received packet. Protobuf parse errors, including those thrown by nested
     * handlers, are logged and swallowed; other runtime exceptions propagate to the caller.
     */
    public static void dispatchMessage(@NonNull byte[] data) {

        try {
            CallbackRequestOuterClass.CallbackRequest request = CallbackRequestOuterClass.CallbackRequest.parseFrom(data);
            dispatchRequest(request);
        } catch (InvalidProtocolBufferException e) {
            Logger.error("", "", e);
        }
    }

    private static void dispatchRequest(CallbackRequestOuterClass.CallbackRequest request) throws InvalidProtocolBufferException {
        if (request == null) {
            return;
        }
        // A null from fromOrdinal, such as for an ordinal this side does not know, makes the
        // request be ignored.
        ServiceProtocol.CallbackMethod methodName = ServiceProtocol.CallbackMethod.fromOrdinal(request.getMethod());
        if (methodName == null) {
            return;
        }

        ByteString data = request.getData();
        // CallbackMethod constants without a case here do nothing.
        switch (methodName) {
            case METHOD_ON_GET_USER_ACCEL_STATUS_RESULT:
                onUserAccelStatusResult(data);
                break;
            case METHOD_ON_GET_USER_CONFIG_RESULT:
                onUserConfigResult(request.getStrValue(), request.getIntValue(), request.getBoolValue());
                break;
            case METHOD_WIFI_DEVICES_RESULT:
                onWifiDevicesResult(data);
                break;
            case METHOD_ON_DELAY_TIME_RESULT:
                postDelayTime(request.getStrValue());
                break;
            case METHOD_ON_GET_TOKEN_RESULT:
                onTokenResult(data);
                break;
            case METHOD_ON_VPN_CLOSE:
                postVpnClose(request.getIntValue());
                break;
            case METHOD_PING_RESULT:
                onPingResult(data);
                break;
            case METHOD_ON_ACC_GAMES_RESULT:
                postAccGamesResult();
                break;
            case METHOD_ON_GET_JWT_TOKEN_RESULT:
                onJwtTokenResult(data);
                break;
            case ON_EVENT:
                postEvent(data);
                break;
            case METHOD_REPORT:
                postReport(data);
                break;
            case METHOD_TUNNEL_DIAL_RESULT:
                onTunnelDialResult(data);

        }
    }

    private static void postReport(ByteString data) {
        MainThreadHandler.getInstance().post(() -> handleStatisticEvent(data));
    }
}
