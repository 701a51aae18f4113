/*
 * Downloads a game's accelerator config from games/<gameId>/accel_config and extracts from its
 * JSON a list of package names and a map of extra parameters. onDataDownloaded stores the raw text
 * and then runs three parsers in a fixed order, and loadCachedResponse runs the same three on the
 * decoded persistent copy. parseAssistancePackages replaces the package list,
 * parseWebBrowserPackages then appends browser names not yet present, and parseOtherAccelParams
 * rebuilds the parameter map and forwards two known keys to GpAccelManager for this gameId. Each
 * parser reparses the whole string, and JSON errors are swallowed, leaving whatever state that
 * parser had reached.
 */
package cn.valnetia.gamemaster.portal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.utils.GpAccelManager;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import helper.AppContextHelper;
import dalvolin.logging.SdkLog;

public class PortalAccelConfig extends ConfigDownloader {

    public static final String KEY_BLOCK_FOREGROUND_CONFIGS = "blockForegroundConfigs";
    public static final String KEY_CACHE_SIZE_KB = "cacheSizeKB";

    private static final String KEY_ACCEL_CONFIGS = "accelConfigs";
    private static final String KEY_ASSISTANCE_PACKAGE_NAMES = "assistancePackageNames";
    private static final String KEY_WEB_BROWSER_PACKAGE_NAMES = "webBrowserPackageNames";
    private static final String KEY_OTHER_ACCEL_PARAS = "otherAccelParas";


    private final String gameId;
    /**
     * Filled first by the assistance parser and then by the browser parser. getPackageNames
     * returns this same list object, so callers see later updates.
     */
    private final List<String> packageNames = new ArrayList<>();
    /**
     * Holds each otherAccelParas key with its string value and is cleared at the start of every
     * parse.
     */
    private final HashMap<String, String> otherAccelParams = new HashMap<>(2);
    /**
     * Set only by processPortalData; loadCachedResponse leaves it untouched.
     */
    private String rawResponse;

    protected PortalAccelConfig(final DownloadRequest request, String gameId) {
        super(request);
        this.gameId = gameId;
    }

    /**
     * 解析服务器返回的加速辅助应用包名
     *
     * @param config 服务器返回的信息
     */
    private void parseAssistancePackages(String config) {
        try {
            JSONObject object = new JSONObject(config);

            // A response without this key keeps the previous package list.
            if (!object.has(KEY_ASSISTANCE_PACKAGE_NAMES)) {
                return;
            }
            final JSONArray jsonArray = object.getJSONArray(KEY_ASSISTANCE_PACKAGE_NAMES);
            List<String> newPackages = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String pkg = jsonArray.getString(i);
                newPackages.add(pkg);
            }
            // The list is replaced only after the whole array has been read, so a bad element
            // leaves the old list intact.
            packageNames.clear();
            packageNames.addAll(newPackages);
            // getLong throws when modifyTime is missing, but this happens after the list is
            // updated, so only the log line is lost.
            SdkLog.logDebug("[%s] parse accel config, modifyTime=%s", "DalvolinData", object.getLong("modifyTime"));
        } catch (JSONException e) {
            // ignore
        }
    }

    private void parseOtherAccelParams(String config) {
        if (config == null) {
            return;
        }
        // The map is cleared before parsing, so a response without accelConfigs or otherAccelParas
        // leaves it empty.
        otherAccelParams.clear();
        try {
            JSONObject object = new JSONObject(config);

            if (!object.has(KEY_ACCEL_CONFIGS)) {
                return;
            }
            final JSONObject accelConfigs = object.getJSONObject(KEY_ACCEL_CONFIGS);
            if (!accelConfigs.has(KEY_OTHER_ACCEL_PARAS)) {
                return;
            }
            final JSONObject otherAccelParas = accelConfigs.getJSONObject(KEY_OTHER_ACCEL_PARAS);
            final Iterator<String> keys = otherAccelParas.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text; for example, a numeric 512 is
                // stored as "512".
                String value = otherAccelParas.optString(key, "");
                SdkLog.logDebug("DalvolinData", String.format("parseClientAccelParams key=%s, value=%s", key, value));
                otherAccelParams.put(key, value);
            }
            // These two keys are forwarded to GpAccelManager under this gameId; other keys stay
            // only in the map.
            if (this.otherAccelParams.containsKey(KEY_BLOCK_FOREGROUND_CONFIGS)) {
                GpAccelManager.getInstance().putProxyValue(gameId, this.otherAccelParams.get(KEY_BLOCK_FOREGROUND_CONFIGS));
            }
            if (this.otherAccelParams.containsKey(KEY_CACHE_SIZE_KB)) {
                GpAccelManager.getInstance().putCacheSize(gameId, this.otherAccelParams.get(KEY_CACHE_SIZE_KB));
            }
        } catch (JSONException | RuntimeException e) {
            // ignore
        }
    }

    private void parseWebBrowserPackages(String config) {
        try {
            JSONObject object = new JSONObject(config);

            if (!object.has(KEY_WEB_BROWSER_PACKAGE_NAMES)) {
                return;
            }
            final JSONArray jsonArray = object.getJSONArray(KEY_WEB_BROWSER_PACKAGE_NAMES);
            List<String> newPackages = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String pkg = jsonArray.getString(i);
                newPackages.add(pkg);
            }
            // Appends without clearing, so this relies on parseAssistancePackages having run first
            // on the same response. Names already in the list are not added again.
            for (String pkg : newPackages) {
                if (!packageNames.contains(pkg)) {
                    packageNames.add(pkg);
                }
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    public static PortalAccelConfig fetch(String gameId) {
        final DownloadRequest request = AppContextHelper.createDownloadRequest(AppMain.getContext());
        PortalAccelConfig ret = new PortalAccelConfig(request, gameId);
        ret.execute(null);
        return ret;
    }

    private void processPortalData(@Nullable ConfigResponse response) {
        // A body of two bytes or fewer is treated as no config, and all state is left unchanged.
        if (response == null || response.getDataSize() <= 2) {
            printDebugLog("config is null");
            return;
        }
        rawResponse = new String(response.getData());
        // The order matters: the browser parser appends to the list that the assistance parser has
        // just replaced.
        parseAssistancePackages(rawResponse);
        parseWebBrowserPackages(rawResponse);
        parseOtherAccelParams(rawResponse);
    }


    @Nullable
    public String getRawResponse() {
        return rawResponse;
    }

    @Override
    protected @NonNull
    String getApiVersion() {
        return "v8";
    }

    @NonNull
    @Override
    protected String getId() {
        // The id is the game id, so each game gets a distinct id in the base downloader.
        return this.gameId;
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return String.format("games/%s/accel_config", this.gameId);
    }

    @NonNull
    public List<String> getPackageNames() {
        return packageNames;
    }

    @Nullable
    public String loadCachedResponse() {
        // Applies the persisted copy to the package list and parameters, and returns its text, or
        // null when nothing is stored.
        ConfigResponse response = decodePersistentIfEncrypt();
        if (response != null && response.getData() != null) {
            String config = new String(response.getData());
            parseAssistancePackages(config);
            parseWebBrowserPackages(config);
            parseOtherAccelParams(config);
            return config;
        }
        return null;
    }

    @Override
    protected boolean isEncryptServerVersion(@NonNull ConfigResponse serverResponse) {
        return true;
    }

    @Override
    public boolean isEncryption() {
        return true;
    }

    @Override
    public boolean isGZipCompress() {
        return true;
    }

    @Override
    protected boolean isGZipServerVersion(@NonNull ConfigResponse serverResponse) {
        return true;
    }

    @Override
    protected void onDataDownloaded(ConfigResponse configResponse) {
        // A null response is ignored and the earlier parsed state is kept.
        if (configResponse != null) {
            processPortalData(configResponse);
        }
    }
}
