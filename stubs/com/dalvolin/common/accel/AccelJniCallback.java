package com.dalvolin.common.accel;

import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigRequest;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.jni.NativeBridge;
import com.dalvolin.common.net.IspTypes;

/**
 * Stand-in for the native acceleration engine's callback base (not available here): the events
 * the engine raises, each a no-op until a subclass forwards it.
 */
public class AccelJniCallback {

    protected final AccelController controller;
    protected final NativeBridge nativeBridge;
    protected final IspTypes ispTypes;
    protected final ServerAddress configServerAddress;
    @Nullable
    protected final ConfigRequest.Listener configListener;

    public AccelJniCallback(AccelController controller, NativeBridge nativeBridge, IspTypes ispTypes,
                            ServerAddress configServerAddress, @Nullable ConfigRequest.Listener configListener) {
        this.controller = controller;
        this.nativeBridge = nativeBridge;
        this.ispTypes = ispTypes;
        this.configServerAddress = configServerAddress;
        this.configListener = configListener;
    }

    public void onEvent(String type, String jsonObject) {
    }

    public void report(String eventId, String value) {
    }

    /**
     * The engine keeps the token of a successful sign-in (code 201) for its own requests.
     */
    public void onUserAuthResult(int msgId, int code, @Nullable String token) {
        if (code == 201 && token != null) {
            nativeBridge.putString(0, "key_jwt_token", token);
        }
    }

    public void onPingResult(int callKey, int errorCode, String pingResult) {
    }

    public void onWifiDevicesResult(int callKey, int errorCode, int deviceCount) {
    }

    public void onTunnelDialResult(int dialResult, int socketFd) {
    }

    public void onAccGamesResult() {
    }
}
