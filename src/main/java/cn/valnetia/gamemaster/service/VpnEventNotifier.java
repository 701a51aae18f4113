/*
 * Reports engine and VPN events to the other side of the VPN IPC channel as protobuf JniMessage
 * records. Each event builds a JniMessageBuilder for one method id, sets the one parameter it
 * needs, and sends the serialized bytes through the VpnMessageSender singleton. The JWT token
 * callback first lets the base class handle the result, then forwards the same values.
 */
package cn.valnetia.gamemaster.service;

import android.os.Parcel;
import android.support.annotation.Nullable;

import cn.valnetia.gamemaster.ipc.VpnMessageSender;

import com.google.protobuf.ByteString;
import com.dalvolin.common.accel.AccelEngineCallback;
import com.dalvolin.common.accel.EngineWrapper;
import com.dalvolin.common.data.EnvironmentConfig;
import com.dalvolin.common.data.UserInfo2;
import com.dalvolin.common.jni.JniWrapper;
import com.dalvolin.common.net.NetTypeDetector;

import vpn.proto.jni.JniMessage;

class VpnEventNotifier extends AccelEngineCallback {

    /**
     * 构造
     *
     * @param engineWrapper       {@link EngineWrapper}实例
     * @param jniWrapper          {@link JniWrapper}实例
     * @param netTypeDetector     {@link NetTypeDetector}实例
     * @param userInfo            {@link UserInfo2}实例
     * @param environmentProvider {@link EnvironmentConfig.Environment2}实例
     */
    VpnEventNotifier(EngineWrapper engineWrapper, JniWrapper jniWrapper,
                     NetTypeDetector netTypeDetector, UserInfo2 userInfo,
                     EnvironmentConfig.Environment2 environmentProvider) {
        super(engineWrapper, jniWrapper, netTypeDetector, userInfo, environmentProvider);
    }

    @Override
    public void onGetJwtTokenResult(int errCode, int ServerId, @Nullable String vpnServiceToken) {
        super.onGetJwtTokenResult(errCode, ServerId, vpnServiceToken);
        Parcel parcel = Parcel.obtain();
        byte[] data;
        // The three values are packed with Parcel in the order errCode, ServerId, token, so the
        // receiver must unmarshall them in that same order; Parcel.marshall bytes are meant for
        // IPC, not for storage.
        try {
            parcel.writeInt(errCode);
            parcel.writeInt(ServerId);
            parcel.writeString(vpnServiceToken);
            data = parcel.marshall();
        } finally {
            // Recycling in finally returns the Parcel to the pool even if marshalling throws.
            parcel.recycle();
        }
        JniMessageBuilder builder = new JniMessageBuilder(VPNGlobalDefines.JniMethod.METHOD_ON_GET_JWT_TOKEN_RESULT);
        builder.writeBytes(ByteString.copyFrom(data));
        builder.send();
    }

    /**
     * 通知 VPN 被关闭
     */
    public static void sendVpnClose(int closeCode) {
        JniMessageBuilder builder = new JniMessageBuilder(VPNGlobalDefines.JniMethod.METHOD_ON_VPN_CLOSE);
        builder.writeInt(closeCode);
        builder.send();
    }

    public void sendDelayTimeResult(String delayTimeResult) {
        JniMessageBuilder builder = new JniMessageBuilder(VPNGlobalDefines.JniMethod.METHOD_ON_DELAY_TIME_RESULT);
        builder.writeString(delayTimeResult);
        builder.send();
    }

    /**
     * 组装一条带方法号和参数的消息，并通过 {@link VpnMessageSender} 发送
     */
    static class JniMessageBuilder {
        private final JniMessage.Builder builder;

        JniMessageBuilder(VPNGlobalDefines.JniMethod method) {
            builder = JniMessage.newBuilder();
            // The method id is the enum constant's ordinal, so reordering or inserting JniMethod
            // constants changes the ids the receiver sees.
            builder.setMethodId(method.ordinal());
        }

        /**
         * Each write sets one protobuf field, so calling the same writer twice keeps only the last
         * value.
         */
        public void writeInt(int value) {
            builder.setIntParam(value);
        }

        public void writeBytes(ByteString value) {
            builder.setBytesParam(value);
        }

        public void writeString(String value) {
            builder.setStringParam(value);
        }

        public void send() {
            VpnMessageSender.getInstance().send(builder.build().toByteArray());
        }

    }
}
