/*
 * Serves the five storage calls a game makes by keeping a String-to-String map in memory and
 * rewriting it as one JSON file for each game and player. Every value set through setStorage is
 * paired with a "<key>_dataType" entry recording its JavaScript type, which getStorage and
 * getStorageInfo read back. The file is chosen by mem_id when the login info has one and by user
 * id otherwise. onResume compares the current login with the cached one and reloads the map from
 * another file when the account changed. onCreate fills the map from the file, or migrates data
 * from an older per-user file or SharedPreferences when none exists.
 */
package com.vallavan.lib.leto.api.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = {"setStorage", "getStorage", "getStorageInfo", "removeStorage", "clearStorage"})
public class StorageModule extends AbsModule {

    // Holds user keys and their "_dataType" companions side by side; every change rewrites the
    // whole map to dataFile.
    private Map<String, String> storageData = new HashMap<>();
    private File dataFile;
    private String appId;
    private String userId;
    // Computed once from the first user id; onResume uses it to decide whether a user-id change
    // without mem_id should switch files.
    private boolean tempAccount;
    private String memId;
    // Byte length of dataFile at the last load or write, not of the map; setStorage compares it
    // with the 10 MB limit and getStorageInfo reports it.
    private long dataSize;
    private Gson gson;

    public StorageModule(Context context, AppConfig appConfig) {
        super(context);
        this.appId = appConfig.getAppId();
        this.userId = LoginManager.getUserId(context);
        this.tempAccount = LoginManager.isTempAccount(userId);
        LoginResultBean info = LoginManager.getUserLoginInfo(context);
        // memId stays null when there is no login info or its mem_id is empty, which makes the
        // file fall back to the user id.
        if (info != null && !TextUtils.isEmpty(info.getMem_id())) {
            memId = info.getMem_id();
        }
        this.dataFile = StorageUtil.getGameDataFile(context, appId, TextUtils.isEmpty(memId) ? userId : memId);
        this.dataSize = getFileSize();
        gson = new Gson();
        // The parent directory is created up front so later writes to dataFile have a place to go.
        if (!dataFile.getParentFile().exists()) {
            dataFile.getParentFile().mkdirs();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An unparsable file leaves the map empty, and that file is not rewritten until the next
        // set or remove. Gson returns null for empty content, which is replaced by a new map.
        if (dataFile.exists()) {
            String json = FileUtil.readContent(dataFile);
            try {
                storageData = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
                if (storageData == null) {
                    storageData = new HashMap<>();
                }
            } catch (JsonSyntaxException e) {
                //Ignored
            }
        } else {
            //迁移数据
            migrateData();
        }
    }

    // Switches storage when the login changed while the game was paused. With no cached mem_id,
    // only a temporary account whose user id differs triggers a reload, and a non-temporary
    // account without mem_id never switches here. With a cached mem_id, a missing or different
    // current mem_id reloads: for example, cached "A" and current null reloads from the file named
    // by the current user id.
    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        String userIdTmp = LoginManager.getUserId(context);
        LoginResultBean info = LoginManager.getUserLoginInfo(context);
        String memIdTmp = null;
        if (info != null && !TextUtils.isEmpty(info.getMem_id())) {
            memIdTmp = info.getMem_id();
        }
        if (TextUtils.isEmpty(memId)) {
            if (tempAccount) {//检测临时账号切换
                if (!userId.equals(userIdTmp)) {
                    userId = userIdTmp;
                    memId = memIdTmp;
                    reloadStorage();
                }
            }
        } else if (TextUtils.isEmpty(memIdTmp) || !memId.equals(memIdTmp)) {
            userId = userIdTmp;
            memId = memIdTmp;
            reloadStorage();
        }
    }

    // Clears the map before reading, so a missing or unparsable file for the new account yields
    // empty storage rather than the previous account's data. Unlike onCreate, it does not migrate
    // older data.
    private void reloadStorage() {
        this.dataFile = StorageUtil.getGameDataFile(getContext(), appId, TextUtils.isEmpty(memId) ? userId : memId);
        this.dataSize = getFileSize();
        storageData.clear();
        if (dataFile.exists()) {
            String json = FileUtil.readContent(dataFile);
            try {
                storageData = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
                if (storageData == null) {
                    storageData = new HashMap<>();
                }
            } catch (JsonSyntaxException e) {
                //Ignored
            }
        }
    }

    // Returns 0 for a file that does not exist yet, such as a new account's.
    private long getFileSize() {
        long size = 0;
        if (dataFile.exists()) {
            size = dataFile.length();
        }
        return size;
    }

    /**
     * setStorage(object)
     * 将数据存储在本地缓存中指定的 key 中，会覆盖掉原来该 key 对应的内容。
     * 能存储的最大数量也是有限制，单个小游戏最大可存储 10MB 的数据。
     * key为string；当前需要存储的内容
     **/
    public void setStorage(String apiName, String params, IApiCallback callback) {
        String key, data, dataType;
        try {
            JSONObject object = new JSONObject(params);
            key = object.optString("key");
            Object ogj = object.opt("data");
            // JSON objects and arrays count as "object", strings as "string", booleans as
            // "boolean", and anything else, including numbers, as "number". For
            // {"key":"score","data":42} the map gets score -> "42" and score_dataType -> "number".
            if (ogj instanceof JSONObject || ogj instanceof JSONArray) {
                dataType = "object";
            } else if (ogj instanceof String) {
                dataType = "string";
            } else if (ogj instanceof Boolean) {
                dataType = "boolean";
            } else {
                dataType = "number";
            }
            // A missing "data" field gives null here, which is rejected below. Other values are
            // stored in their string form, so objects are kept as JSON text.
            data = ogj != null ? String.valueOf(ogj) : null;
        } catch (JSONException e) {
            callback.onResult(packageResultData(RESULT_FAIL, null));
            return;
        }
        // The limit is checked against the size before this write. The write that crosses 10 MB is
        // therefore accepted, and later ones are refused until data is removed or cleared.
        if (getContext() == null || dataSize >= 10 * 1024 * 1024 || TextUtils.isEmpty(key) || data == null) {
            callback.onResult(packageResultData(RESULT_FAIL, null));
            return;
        }
        storageData.put(key, data);
        storageData.put(String.format("%s_dataType", key), dataType);
        // The whole map, type entries included, is rewritten on every set, and dataSize is
        // refreshed from the file afterwards.
        FileUtil.write(dataFile, gson.toJson(storageData), "utf-8");
        dataSize = getFileSize();
        callback.onResult(packageResultData(RESULT_OK, null));
    }

    /**
     * getStorage(object)
     * 从本地缓存中同步获取指定 key 对应的内容。
     **/
    public void getStorage(String apiName, String params, IApiCallback callback) {
        String key;
        try {
            JSONObject object = new JSONObject(params);
            key = object.optString("key");
        } catch (JSONException e) {
            callback.onResult(packageResultData(RESULT_FAIL, null));
            return;
        }

        if (getContext() == null || TextUtils.isEmpty(key)) {
            callback.onResult(packageResultData(RESULT_FAIL, null));
            return;
        }
        String dataType;
        // A known key takes its stored type, and a missing key reports "undefined" with empty
        // data. A key present without a type entry, as with values imported from
        // SharedPreferences, falls back to "number".
        if (storageData.containsKey(key)) {
            dataType = storageData.get(String.format("%s_dataType", key));
        } else {
            dataType = "undefined";
        }
        String result = storageData.get(key);
        if (dataType == null) {
            dataType = "number";
        }
        if (result == null) {
            result = "";
        }
        JSONObject jo = new JSONObject();
        try {
            // data is always a string here, so dataType is the only record of the original
            // JavaScript type.
            jo.put("data", result);
            jo.put("dataType", dataType);
        } catch (JSONException e) {
            callback.onResult(packageResultData(RESULT_FAIL, null));
            return;
        }
        callback.onResult(packageResultData(RESULT_OK, jo));
    }

    /**
     * getStorageInfo()
     * 获取当前 storage 的相关信息
     * keys，当前 storage 中所有的 key；currentSize，当前占用的空间大小, 单位kb；
     * limitSize，限制的空间大小，单位kb。同步接口
     **/
    public void getStorageInfo(String apiName, String params, IApiCallback callback) {
        if (getContext() == null) {
            callback.onResult(packageResultData(RESULT_FAIL, null));
            return;
        }
        Set<String> keys = new HashSet<>();
        for (String k : storageData.keySet()) {
            // Hides "x_dataType" entries only when "x" itself is present, so a user key that
            // merely ends in "_dataType" without a base key is still listed.
            if (!(k.endsWith("_dataType") && storageData.containsKey(k.substring(0, k.length() - "_dataType".length())))) {
                keys.add(k);
            }
        }
        JSONObject jo = new JSONObject();
        try {
            // keys is sent as the set's toString text, such as "[level, score]", not as a JSON
            // array, and its order follows the HashSet.
            jo.put("keys", String.valueOf(keys));
            // Integer division truncates: a 1500-byte file reports 1. limitSize is 10240 KB,
            // matching the 10 MB check in setStorage.
            jo.put("currentSize", dataSize / 1024);
            jo.put("limitSize", 10 * 1024L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onResult(packageResultData(RESULT_OK, jo));
    }

    /**
     * removeStorage(object)
     * 从本地缓存中移除指定 key
     **/
    public void removeStorage(String apiName, String params, IApiCallback callback) {
        String key;
        try {
            JSONObject object = new JSONObject(params);
            key = object.optString("key");
        } catch (JSONException e) {
            callback.onResult(packageResultData(RESULT_FAIL, null));
            return;
        }

        if (getContext() == null || TextUtils.isEmpty(key)) {
            callback.onResult(packageResultData(RESULT_FAIL, null));
            return;
        }
        // Removing an absent key still rewrites the file and reports success.
        storageData.remove(key);
        storageData.remove(String.format("%s_dataType", key));
        FileUtil.write(dataFile, gson.toJson(storageData), "utf-8");
        dataSize = getFileSize();
        callback.onResult(packageResultData(RESULT_OK, null));
    }

    /**
     * clearStorage()
     * 清理本地数据，缓存中的所有数据会被清空
     **/
    public void clearStorage(String apiName, String params, IApiCallback callback) {
        // The file is deleted rather than rewritten, so the next setStorage creates it again; this
        // call does not check the context.
        if (dataFile.exists()) {
            dataFile.delete();
        }
        storageData.clear();
        dataSize = 0;
        callback.onResult(packageResultData(RESULT_OK, null));
    }

    // Runs only when onCreate finds no file. When memId is empty, the user-id file is dataFile
    // itself, already known to be absent, so migration goes straight to SharedPreferences.
    private void migrateData() {
        //迁移按用户id保存的旧游戏存储文件
        File file = StorageUtil.getGameDataFile(getContext(), appId, userId);
        if (file.exists()) {
            importFromFile(file);
        } else {//从SharedPreferences迁移
            importFromPreferences();
        }
    }

    // Merges the old map into the current one and writes it to dataFile. The old file is left in
    // place, and an unreadable one imports nothing.
    private void importFromFile(File file) {
        String json = FileUtil.readContent(file);
        Map<String, String> temp = null;
        try {
            temp = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            //Ignored
        }
        if (temp != null) {
            storageData.putAll(temp);
            FileUtil.write(dataFile, gson.toJson(storageData), "utf-8");
            dataSize = getFileSize();
        }
    }

    private void importFromPreferences() {
        // The preferences name is the app id followed directly by the user id, with no separator.
        String PREFS_NAME = String.format("%s%s", appId, userId);
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, ?> map = prefs.getAll();
        if (map != null && !map.isEmpty()) {
            Set<? extends Map.Entry<String, ?>> set = map.entrySet();
            for (Map.Entry<String, ?> entry : set) {
                // Only String values are copied; numbers, booleans and string sets in the
                // preferences are dropped. No "_dataType" entries are created, so getStorage
                // reports these values as "number".
                if (entry.getValue() instanceof String) {
                    storageData.put(entry.getKey(), (String) entry.getValue());
                }
            }
            // The file is written whenever the preferences were non-empty, even if none of their
            // values were strings.
            FileUtil.write(dataFile, gson.toJson(storageData), "utf-8");
            dataSize = getFileSize();
        }
    }

}
