package com.dalvolin.common.jni;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.accel.AccelJniCallback;
import com.dalvolin.common.data.AccelAppInfo;
import com.dalvolin.common.data.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native acceleration engine's JNI bridge (library "gamemaster", not available
 * here): a plain in-memory store of the keys the app writes and reads, and a node detection that
 * measures the TCP connect time to the first node of the EIP list it was given. It relays no
 * traffic.
 */
public class NativeBridge {

    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final Map<String, String> strings = new ConcurrentHashMap<>();
    private final Map<String, Integer> ints = new ConcurrentHashMap<>();
    private final Map<String, byte[]> data = new ConcurrentHashMap<>();
    private final Set<Integer> acceleratedUids = ConcurrentHashMap.newKeySet();
    private final Map<Integer, String> gamePackages = new ConcurrentHashMap<>();
    private volatile boolean nodeFound;
    private volatile boolean accelEnabled = true;
    private volatile int sessionId;
    @Nullable
    private volatile AccelJniCallback callback;

    public NativeBridge(@NonNull String libraryName) {
    }

    /**
     * Where the engine's answers (ping results, tunnel dial) go.
     */
    public void setCallback(@Nullable AccelJniCallback callback) {
        this.callback = callback;
    }

    /**
     * The engine's sign-in of a user with the accel backend (it answers through onUserAuthResult).
     */
    public interface AuthListener {
        void onSignIn(@NonNull String userId, @Nullable String accessToken);
    }

    @Nullable
    private volatile AuthListener authListener;

    public void setAuthListener(@Nullable AuthListener authListener) {
        this.authListener = authListener;
    }

    public void putString(int type, @NonNull String key, @Nullable String value) {
        // A pair that is not a setting ("key_...") is a user's sign-in: user id and session token.
        AuthListener listener = authListener;
        if (!key.startsWith("key_") && listener != null) {
            listener.onSignIn(key, value);
        }
        if (value == null) {
            strings.remove(key);
        } else {
            strings.put(key, value);
        }
    }

    public void setString(int type, @NonNull String key, @Nullable String value) {
        putString(type, key, value);
    }

    public void putInt(int type, @NonNull String key, int value) {
        ints.put(key, value);
    }

    public void setParam(int type, @NonNull String key, int value) {
        putInt(type, key, value);
    }

    public void setData(int type, @NonNull String key, @NonNull byte[] value) {
        data.put(key, value);
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defValue) {
        String value = strings.get(key);
        return value != null ? value : defValue;
    }

    @Nullable
    public String getStringValue(@NonNull String key) {
        return strings.get(key);
    }

    /**
     * An int key, else a string key holding a number, else defValue as a number, else 0.
     */
    public int getIntValue(@NonNull String key, @Nullable String defValue) {
        Integer value = ints.get(key);
        if (value != null) {
            return value;
        }
        String text = strings.containsKey(key) ? strings.get(key) : defValue;
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void clearAll() {
        strings.clear();
        ints.clear();
        data.clear();
        acceleratedUids.clear();
        gamePackages.clear();
        nodeFound = false;
    }

    public void setAccelEnabled(boolean enabled) {
        this.accelEnabled = enabled;
    }

    public void setSession(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getPriorityValue() {
        return ints.containsKey(Constants.PrefKeys.NET_STATE_KEY) ? ints.get(Constants.PrefKeys.NET_STATE_KEY) : 0;
    }

    /**
     * True once node detection has reached a node (on any network).
     */
    public boolean isSupported(int networkType) {
        return nodeFound;
    }

    public boolean isAppAccelerated(int uid) {
        return acceleratedUids.contains(uid);
    }

    @Nullable
    public String getGamePackageName(int gameId) {
        return gamePackages.get(gameId);
    }

    /**
     * UDP speed detection (call key, source, target, probe count): on its own thread, the delay
     * samples to the target are kept under the call key as "d1,d2,..." (-1 for no answer), for
     * getGamePackageName to hand back.
     */
    public void addGameEntry(int gameId, String gameName, String packageName, int flag) {
        new Thread(() -> gamePackages.put(gameId, measureDelays(packageName, flag)), "UdpDetect").start();
    }

    public void updateGameEntry(int gameId, String packageName) {
        gamePackages.put(gameId, packageName);
    }

    public void addAccelerateRuleEntry(int entity, String gameName, String regionName, String productName,
                                       int flag, boolean watermark) {
    }

    /**
     * Ping (call key, source, target, probe count): on its own thread, the delay samples to the
     * target are answered through the callback as "d1,d2,..."; the service forwards its second
     * value as the request's key.
     */
    public void updateRuleEntry(int entity, String index, String key, int proxyMode) {
        new Thread(() -> {
            String result = measureDelays(key, proxyMode);
            AccelJniCallback cb = callback;
            if (cb != null) {
                cb.onPingResult(entity, entity, result);
            }
        }, "Ping").start();
    }

    /**
     * count reachability checks of the host, each as its time in ms or -1.
     */
    private static String measureDelays(String host, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            long start = SystemClock.elapsedRealtime();
            int delay;
            try {
                delay = InetAddress.getByName(host).isReachable(CONNECT_TIMEOUT_MS)
                        ? (int) Math.max(1, SystemClock.elapsedRealtime() - start) : -1;
            } catch (Exception e) {
                delay = -1;
            }
            sb.append(i == 0 ? "" : ",").append(delay);
        }
        return sb.toString();
    }

    public void removeAppInfo(@NonNull AccelAppInfo appInfo) {
        acceleratedUids.remove(appInfo.uid);
    }

    /**
     * Node detection for one game: runs on its own thread; the game counts as accelerated, a node
     * as found and the tunnel as dialed (no socket is kept) once the node answers a TCP connect.
     */
    public void startAccelerate(int netType, int uid, @Nullable AccelAppInfo appInfo, String packageName,
                                String title, boolean isChinaRegion, long startTime, String authInfo) {
        if (!accelEnabled) {
            return;
        }
        new Thread(() -> {
            if (measureNodeDelay() >= 0) {
                acceleratedUids.add(uid);
                nodeFound = true;
                AccelJniCallback cb = callback;
                if (cb != null) {
                    cb.onTunnelDialResult(0, -1);
                }
            }
        }, "NodeDetect").start();
    }

    /**
     * Result of a parallel-network request the engine made; the stand-in makes none.
     */
    public void notifyResult(int handle, int ip, int retCode, int network) {
    }

    /**
     * The first node of the EIP list ({"eipList":[{"ip":..,"port":..}]}), or null without one.
     */
    @Nullable
    public InetSocketAddress getNodeAddress() {
        byte[] eipList = data.get(Constants.PrefKeys.EIP_LIST_KEY);
        if (eipList == null) {
            return null;
        }
        try {
            JSONArray nodes = new JSONObject(new String(eipList, StandardCharsets.UTF_8)).getJSONArray("eipList");
            JSONObject node = nodes.getJSONObject(0);
            return new InetSocketAddress(node.getString("ip"), node.getInt("port"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Milliseconds a TCP connect to the node takes, or -1 when there is no node or it does not
     * answer.
     */
    public int measureNodeDelay() {
        InetSocketAddress node = getNodeAddress();
        if (node == null) {
            return -1;
        }
        long start = SystemClock.elapsedRealtime();
        try (Socket socket = new Socket()) {
            socket.connect(node, CONNECT_TIMEOUT_MS);
            return (int) Math.max(1, SystemClock.elapsedRealtime() - start);
        } catch (Exception e) {
            return -1;
        }
    }
}
