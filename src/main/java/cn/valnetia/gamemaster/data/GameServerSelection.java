/*
 * Keeps each game's chosen server in two process-wide maps, one keyed by game uid and one by
 * package name, backed by a JSON string stored through ConfigManager. Lookups read the maps first
 * and, on a miss, reload every stored entry before trying again. getServersJson and
 * saveSelectedServer reload only while the uid map is empty. saveSelectedServer updates or adds an
 * entry, after which persist rewrites the whole stored JSON from the uid map. When parsing, Gson
 * maps the stored object's serversSelectedJson array onto the servers field.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.GsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServerSelection {
    private static final String TAG = "DalvolinAcc";

    /**
     * Both maps are synchronized wrappers, so single calls are atomic, but iterating their views
     * needs an explicit lock on the map, as getServersJson and persist take.
     */
    private static final Map<String, ServerSelectedBean> serversByGameUid = Collections.synchronizedMap(new HashMap<String, ServerSelectedBean>());
    private static final Map<String, ServerSelectedBean> serversByPackage = Collections.synchronizedMap(new HashMap<String, ServerSelectedBean>());

    @SerializedName("serversSelectedJson")
    @Nullable
    private final List<ServerSelectedBean> servers;

    GameServerSelection(@Nullable List<ServerSelectedBean> servers) {
        this.servers = servers;
    }

    @Nullable
    public static GameServerSelection parse(String serversJsonStr) {
        // The result may be null, as annotated, in which case loadFromConfig logs and loads
        // nothing.
        return GsonUtils.parseJson(serversJsonStr, GameServerSelection.class);
    }

    private static void loadFromConfig() {
        GameServerSelection gcCollector = parse(ConfigManager.getInstance().getServersSelectedJson());
        if (gcCollector == null) {
            DalvolinLog.debug(TAG, "GameServerSelectedSerializer getFromConfigManager null");
            return;
        }
        List<ServerSelectedBean> servers = gcCollector.getServers();
        DalvolinLog.debug(TAG, String.format("GameServerSelectedSerializer getFromConfigManager:%s", servers));
        if (servers == null || servers.isEmpty()) {
            return;
        }
        // Merges rather than replaces: entries already in the maps stay, stored entries with the
        // same uid or package overwrite them, and a later duplicate in the list wins over an
        // earlier one.
        for (ServerSelectedBean bean : servers) {
            // Null elements in the stored array are skipped.
            if (bean == null) {
                continue;
            }
            serversByGameUid.put(bean.getGameUid(), bean);
            serversByPackage.put(bean.getPackageName(), bean);
        }
    }

    public static String getServersJson() {
        // An empty map triggers a reload, so the first call after process start sees persisted
        // choices.
        if (serversByGameUid.isEmpty()) {
            loadFromConfig();
        }
        // Each element carries only gameUid and server, for example
        // {"gameUid":"g1","server":"s2"}; package names are left out.
        JSONArray root = new JSONArray();
        synchronized (serversByGameUid) {
            Iterator<ServerSelectedBean> beans = serversByGameUid.values().iterator();
            while (beans.hasNext()) {
                root.put(beans.next().toBasicJson());
            }
        }
        return root.toString();
    }

    /**
     * 获取当前游戏的选择的区域id
     * @param gameUid 游戏uid
     * @return 区域id
     */
    public static String getServer(@Nullable String gameUid) {
        ServerSelectedBean server = serversByGameUid.get(gameUid);
        if (server != null) {
            return server.getServer();
        }
        // A miss reloads from storage on every call, so an unknown or null uid costs a parse each
        // time and ends with an empty string.
        loadFromConfig();
        server = serversByGameUid.get(gameUid);
        return server == null ? "" : server.getServer();
    }

    /**
     * 获取当前游戏的选择的区域id
     * @param packageName 游戏包名
     * @return 区域id
     */
    public static String getServerByPackage(@Nullable String packageName) {
        ServerSelectedBean server = serversByPackage.get(packageName);
        if (server != null) {
            return server.getServer();
        }
        // Follows the same miss-then-reload path as getServer, keyed on package name.
        loadFromConfig();
        server = serversByPackage.get(packageName);
        return server == null ? "" : server.getServer();
    }

    /**
     * 保存游戏区域选中的结果
     * @param gameUid 游戏uid
     * @param packageName 游戏包名
     * @param server 区域id
     */
    public static void saveSelectedServer(String gameUid, String packageName, String server) {
        if (serversByGameUid.isEmpty()) {
            loadFromConfig();
        }
        ServerSelectedBean serverSelected = serversByGameUid.get(gameUid);
        if (serverSelected != null) {
            serverSelected.setServer(server);
            // The old package key is removed first, so after a change from a.old to a.new, lookups
            // by a.old no longer find this entry.
            serversByPackage.remove(serverSelected.getPackageName());
            serverSelected.setPackageName(packageName);
            serversByPackage.put(packageName, serverSelected);
        } else {
            serversByGameUid.put(gameUid, new ServerSelectedBean(gameUid, packageName, server));
        }
        // Every save rewrites the stored JSON with all entries, not only the changed one.
        persist();
    }

    private static void persist() {
        JSONArray serverList = new JSONArray();
        synchronized (serversByGameUid) {
            Iterator<ServerSelectedBean> beans = serversByGameUid.values().iterator();
            while (beans.hasNext()) {
                // toFullJson includes packageName, so a later reload can rebuild the package map
                // as well as the uid map.
                serverList.put(beans.next().toFullJson());
            }
        }
        JSONObject root = new JSONObject();
        try {
            // This key matches the @SerializedName on servers, which lets parse read the object
            // back.
            root.put("serversSelectedJson", serverList);
        } catch (JSONException err) {
            DalvolinLog.error("", "", err);
        }
        DalvolinLog.debug(TAG, String.format("GameServerSelectedSerializer server selected save:%s", root));
        ConfigManager.getInstance().setServersSelectedJson(root.toString());
    }

    @Nullable
    public List<ServerSelectedBean> getServers() {
        return servers;
    }

    /**
     * One game's choice. gameUid is fixed and is the only identity used by equals, while
     * packageName and server change in place through the setters.
     */
    public static class ServerSelectedBean {
        @SerializedName("gameUid")
        private final String gameUid;
        @SerializedName("packageName")
        private String packageName;
        @SerializedName("server")
        private String server;

        public ServerSelectedBean(String gameUid, String packageName, String server) {
            this.gameUid = gameUid;
            this.packageName = packageName;
            this.server = server;
        }

        @Nullable
        public static ServerSelectedBean parse(String str) {
            return GsonUtils.parseJson(str, ServerSelectedBean.class);
        }

        public String getGameUid() {
            return gameUid;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getServer() {
            return server;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setServer(String server) {
            this.server = server;
        }

        /**
         * 返回唯一标识的json
         * @return JSONObject
         */
        public JSONObject toBasicJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("gameUid", gameUid);
                obj.put("server", server);
            } catch (JSONException err) {
                DalvolinLog.error("", "", err);
            }
            return obj;
        }

        public JSONObject toFullJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("gameUid", gameUid);
                obj.put("packageName", packageName);
                obj.put("server", server);
            } catch (JSONException err) {
                DalvolinLog.error("", "", err);
            }
            return obj;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o == this) {
                return true;
            }
            if (!(o instanceof ServerSelectedBean)) {
                return false;
            }
            ServerSelectedBean other = (ServerSelectedBean) o;
            // Only gameUid is compared, so two beans with the same uid but different servers are
            // equal, and two null uids are also equal.
            return (this.gameUid == null ? other.gameUid == null : this.gameUid.equals(other.gameUid));
        }

        @NonNull
        @Override
        public String toString() {
            return "ServerSelectedBean{" +
                    "gameUid='" + gameUid + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", serverSelected='" + server + '\'' +
                    '}';
        }
    }
}
