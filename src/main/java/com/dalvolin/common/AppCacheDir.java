package com.dalvolin.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.Constants;
import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.utils.AppContextProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's download/cache folder and the process-wide runtime state kept beside it: the debug
 * config (a JSON text saved from the debug screen, {"server": url, "uuid": text}, that overrides
 * the server address), the tunnel-dialed signal, the float ball's game, the goose-duck plugin
 * switch and the game-moment video settings.
 */
public class AppCacheDir {

    private static final String DEBUG_CONFIG_FILE = "debug_config_%s.json";

    private static final AppCacheDir instance = new AppCacheDir();

    /** Ordinal of the accel mode last applied from the accel mode screen, -1 before any. */
    public static int accelModeOrdinal = -1;

    private static volatile boolean tunnelDialed;
    @Nullable
    private static volatile String floatBallGameUid;
    private static volatile boolean pluginSwitchOn;
    @Nullable
    private static volatile Uri outsideFileUri;
    /** Video bit rate in Mbit/s. */
    private static int videoBitRate = 8;
    private static int videoFrameRate = 30;

    @Nullable
    private String config;
    @Nullable
    private JSONObject debugConfig;
    private boolean loaded;

    private AppCacheDir() {
    }

    /** The instance, with the UI module's saved debug config read on first use. */
    @NonNull
    public static synchronized AppCacheDir getInstance() {
        Context context = AppContextProvider.getContext();
        if (!instance.loaded && context != null) {
            instance.loaded = true;
            instance.loadConfig(context, Constants.ModuleType.UI);
        }
        return instance;
    }

    /** The download/cache folder (on external storage when there is one), created on demand. */
    @Nullable
    public static File getDir() {
        File base = getExternalDir();
        if (base == null) {
            Context context = AppContextProvider.getContext();
            base = context == null ? null : context.getCacheDir();
        }
        if (base == null) {
            return null;
        }
        File dir = new File(base, "download");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    @Nullable
    public static File getExternalDir() {
        Context context = AppContextProvider.getContext();
        return context == null ? null : context.getExternalCacheDir();
    }

    /** Whether the cache folder is available. */
    public boolean isEnabled() {
        return getDir() != null;
    }

    @NonNull
    private static File configFile(@NonNull Context context, @NonNull Constants.ModuleType moduleType) {
        return new File(context.getFilesDir(), String.format(DEBUG_CONFIG_FILE, moduleType.name));
    }

    private void loadConfig(@NonNull Context context, @NonNull Constants.ModuleType moduleType) {
        File file = configFile(context, moduleType);
        String text = null;
        if (file.exists()) {
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                DalvolinLog.warn("AppCacheDir", "read debug config failed: " + e);
            }
        }
        applyConfig(text);
    }

    private void applyConfig(@Nullable String text) {
        config = text;
        debugConfig = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                debugConfig = new JSONObject(text);
            } catch (JSONException e) {
                DalvolinLog.warn("AppCacheDir", "bad debug config: " + e);
            }
        }
    }

    /** Saves the debug config text of a module; an empty text removes it. Applies from now on. */
    public void saveConfig(@NonNull Context context, @NonNull Constants.ModuleType moduleType, @Nullable String content) {
        File file = configFile(context, moduleType);
        try {
            if (TextUtils.isEmpty(content)) {
                Files.deleteIfExists(file.toPath());
            } else {
                Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            DalvolinLog.warn("AppCacheDir", "save debug config failed: " + e);
        }
        if (moduleType == Constants.ModuleType.UI) {
            applyConfig(content);
        }
    }

    /** The saved debug config text, "" when there is none. */
    @NonNull
    public String getConfig() {
        return config == null ? "" : config;
    }

    @Nullable
    public JSONObject getDebugConfig() {
        return debugConfig;
    }

    public boolean isDebugConfigUsing() {
        return debugConfig != null;
    }

    /** The uuid the debug config sets, or null. */
    @Nullable
    public String getUuid() {
        JSONObject c = debugConfig;
        return c == null ? null : c.optString("uuid", null);
    }

    /** The portal/event server: the debug config's "server" when set, else the server setting. */
    @Nullable
    public ServerAddress getServerAddress() {
        JSONObject c = debugConfig;
        ServerAddress address = c == null ? null : ServerAddress.parse(c.optString("server"));
        return address != null ? address : SdkConfig.getServerAddress(SdkConfig.ServerType.DRONE);
    }

    /** Clears the tunnel signal before an acceleration waits for it. */
    public static void prepareTunnel() {
        tunnelDialed = false;
    }

    /** The service reported the tunnel dial result. */
    public static void onTunnelDialed() {
        tunnelDialed = true;
    }

    public static boolean hasTunnelSignal() {
        return tunnelDialed;
    }

    /** The game whose float ball (game messages) is shown, or null. */
    @Nullable
    public static String getFloatBallGameUid() {
        return floatBallGameUid;
    }

    public static void setFloatBallGameUid(@Nullable String gameUid) {
        floatBallGameUid = gameUid;
    }

    public static boolean isPluginSwitchOn() {
        return pluginSwitchOn;
    }

    public static void setPluginSwitchOn(boolean on) {
        pluginSwitchOn = on;
    }

    /** Whether a floating tool (float ball or goose-duck plugin) is on, i.e. needs the overlay. */
    public static boolean isSupported() {
        return floatBallGameUid != null || pluginSwitchOn;
    }

    /** A file opened from outside while the app was not ready, kept for when it is. */
    public static void setOutsideFileUri(@Nullable Uri uri) {
        outsideFileUri = uri;
    }

    @Nullable
    public static Uri getOutsideFileUri() {
        return outsideFileUri;
    }

    public static int getVideoBitRate() {
        return videoBitRate;
    }

    public static void setVideoBitRate(int bitRate) {
        videoBitRate = bitRate;
    }

    public static int getVideoFrameRate() {
        return videoFrameRate;
    }

    public static void setVideoFrameRate(int frameRate) {
        videoFrameRate = frameRate;
    }
}
