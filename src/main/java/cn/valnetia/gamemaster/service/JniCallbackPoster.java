/*
 * Forwards results delivered to this AccelJniCallback subclass to the other end of the local
 * socket, one protobuf CallbackRequest per callback. Each callback builds a ServiceMessage tagged
 * with a CallbackMethod ordinal. It then fills one payload field: a marshalled Parcel in data, an
 * int, or a string, and sends the serialized bytes through the LocalSocketServer singleton. The
 * receiver must know, for each method, which field is filled and, for Parcel payloads, the exact
 * write order. Only delayTimeMessage is state kept between calls; every other message is built
 * fresh per callback.
 */
package cn.valnetia.gamemaster.service;

import android.os.Parcel;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.socket.LocalSocketServer;

import com.google.protobuf.ByteString;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.accel.AccelController;
import com.dalvolin.common.accel.AccelJniCallback;
import com.dalvolin.common.data.ConfigRequest;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.jni.NativeBridge;
import com.dalvolin.common.net.IspTypes;

import java.util.Locale;

import data.data_trans.CallbackRequestOuterClass;

/**
 * C部分回调
 */
class JniCallbackPoster extends AccelJniCallback {

    /**
     * This single message is reused by every sendDelayTime call, so each call overwrites the same
     * string field on one shared builder and sends it again.
     */
    private final ServiceMessage delayTimeMessage =
            new ServiceMessage(ServiceProtocol.CallbackMethod.METHOD_ON_DELAY_TIME_RESULT);

    JniCallbackPoster(
            AccelController controller,
            NativeBridge nativeBridge,
            IspTypes ispTypes,
            ServerAddress remoteConfigServerAddress,
            ConfigRequest.Listener listener) {
        super(controller, nativeBridge, ispTypes, remoteConfigServerAddress, listener);
    }

    /**
     * Static, so it needs no instance; the VPN state is carried in the int field with no data
     * payload.
     */
    public static void sendVpnClose(int vpnState) {
        ServiceMessage message = new ServiceMessage(ServiceProtocol.CallbackMethod.METHOD_ON_VPN_CLOSE);
        message.setInt(vpnState);
        message.send();
    }

    /**
     * Fills only the data field with the given bytes, tagged with the given method.
     */
    private static void sendMessage(ServiceProtocol.CallbackMethod cm, ByteString bodyBytes) {
        ServiceMessage message = new ServiceMessage(cm);
        message.setBytes(bodyBytes);
        message.send();
    }

    @Override
    public void onEvent(String type, String jsonObject) {
        ServiceMessage message = new ServiceMessage(ServiceProtocol.CallbackMethod.ON_EVENT);
        // The Parcel serves only as a byte format, and the reader must unmarshall it and read
        // type, then jsonObject, in that order. marshall copies the bytes out before the finally
        // block recycles the Parcel. The recycle returns it to the pool even if a write throws.
        Parcel parcel = Parcel.obtain();
        byte[] bytes;
        try {
            parcel.writeString(type);
            parcel.writeString(jsonObject);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        message.setBytes(ByteString.copyFrom(bytes));
        message.send();
    }

    @Override
    public void report(String eventId, String s) {
        ServiceMessage message = new ServiceMessage(ServiceProtocol.CallbackMethod.METHOD_REPORT);
        // Same layout as onEvent: eventId first, then s, under the METHOD_REPORT tag.
        Parcel parcel = Parcel.obtain();
        byte[] bytes;
        try {
            parcel.writeString(eventId);
            parcel.writeString(s);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        message.setBytes(ByteString.copyFrom(bytes));
        message.send();
    }

    @Override
    public void onUserAuthResult(int msgId, int code, @Nullable String token) {
        // The base class handles the result before it is forwarded, so any state it keeps is
        // updated before the other side hears of it.
        super.onUserAuthResult(msgId, code, token);

        DalvolinLog.debug("DalvolinUser", String.format(Locale.CHINA, "JniCallbackPoster onUserAuthResult callKey = %d, code = %d", msgId, code));

        // Written as msgId, code, token; a null token is written as Parcel's null-string marker,
        // so the reader gets null back rather than an empty string.
        Parcel parcel = Parcel.obtain();
        byte[] bytes;
        try {
            parcel.writeInt(msgId);
            parcel.writeInt(code);
            parcel.writeString(token);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        ServiceMessage message = new ServiceMessage(
                ServiceProtocol.CallbackMethod.METHOD_ON_GET_JWT_TOKEN_RESULT);
        message.setBytes(ByteString.copyFrom(bytes));
        message.send();
    }

    @Override
    public void onPingResult(int callKey, int errorCode, String pingResult) {
        ServiceMessage message = new ServiceMessage(ServiceProtocol.CallbackMethod.METHOD_PING_RESULT);
        // callKey is not written; the payload is just errorCode followed by pingResult.
        Parcel parcel = Parcel.obtain();
        byte[] bytes;
        try {
            parcel.writeInt(errorCode);
            parcel.writeString(pingResult);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        message.setBytes(ByteString.copyFrom(bytes));
        message.send();
    }

    @Override
    public void onWifiDevicesResult(int callKey, int errorCode, int walletDeviceCount) {
        ServiceMessage message = new ServiceMessage(ServiceProtocol.CallbackMethod.METHOD_WIFI_DEVICES_RESULT);
        // Payload order is errorCode then walletDeviceCount, both ints; callKey is dropped.
        Parcel parcel = Parcel.obtain();
        byte[] bytes;
        try {
            parcel.writeInt(errorCode);
            parcel.writeInt(walletDeviceCount);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        message.setBytes(ByteString.copyFrom(bytes));
        message.send();
    }

    public void sendDelayTime(String text) {
        delayTimeMessage.setString(text);
        delayTimeMessage.send();
    }

    @Override
    public void onTunnelDialResult(int dialResult, int socketFD) {
        ServiceMessage message = new ServiceMessage(ServiceProtocol.CallbackMethod.METHOD_TUNNEL_DIAL_RESULT);
        // Only socketFD goes into the payload; dialResult is not sent.
        Parcel parcel = Parcel.obtain();
        byte[] bytes;
        try {
            parcel.writeInt(socketFD);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        message.setBytes(ByteString.copyFrom(bytes));
        message.send();
    }

    @Override
    public void onAccGamesResult() {
        // No payload at all: the method tag alone tells the receiver that the accelerated games
        // result changed.
        new ServiceMessage(ServiceProtocol.CallbackMethod.METHOD_ON_ACC_GAMES_RESULT).send();
    }


    /**
     * Wraps a CallbackRequest builder whose method field is the enum ordinal. The receiver decodes
     * it with CallbackMethod.fromOrdinal, so the position of each constant in the enum is part of
     * the wire format.
     */
    static class ServiceMessage {

        private final CallbackRequestOuterClass.CallbackRequest.Builder builder;

        ServiceMessage(ServiceProtocol.CallbackMethod cm) {
            this.builder = CallbackRequestOuterClass.CallbackRequest.newBuilder();
            this.builder.setMethod(cm.ordinal());
        }

        /**
         * Serializes whatever the builder holds at this moment; it can be called again after
         * further setters, which is how delayTimeMessage is reused.
         */
        public void send() {
            byte[] bytes = builder.build().toByteArray();
            LocalSocketServer.getInstance().send(bytes);
        }

        public void setBoolean(boolean b) {
            this.builder.setBoolValue(b);
        }

        public void setBytes(ByteString bytes) {
            this.builder.setData(bytes);
        }

        public void setInt(int i) {
            this.builder.setIntValue(i);
        }

        public void setString(String value) {
            this.builder.setStrValue(value);
        }
    }
}
