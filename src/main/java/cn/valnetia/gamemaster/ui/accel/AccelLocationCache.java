/*
 * Keeps one process-wide static map from game package name to the name of its chosen server
 * region, and turns a GameServerLocation into display text. getGameLocationName and
 * getLocationDisplayName build a locale-dependent label with fallbacks and touch no state.
 * applyGameServerLocation records a new choice. It updates the map, writes the whole map into
 * AppSettings as one string, saves the per-game selection and then hands the location to the game
 * info. Every member is static and shares the one map, which getServerNameByPackage returns as the
 * live object rather than a copy.
 */
package cn.valnetia.gamemaster.ui.accel;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameServerSelection;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.data.GameServerLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏加速服务器区域缓存
 */
public class AccelLocationCache {

    private static final String LOG_TAG = "DalvolinAcc";

    /**
     * Holds one entry per package, and a second put for the same package overwrites the first.
     */
    private static final Map<String, String> serverNameByPackage = new HashMap<>();

    @NonNull
    public static Map<String, String> getServerNameByPackage() {
        return serverNameByPackage;
    }

    /**
     * An unknown package gives "". A package stored with a null name still gives null, because
     * containsKey is true for it.
     */
    public static String findServerName(String pkg) {
        if(serverNameByPackage.containsKey(pkg)){
            return serverNameByPackage.get(pkg);
        } else {
            return "";
        }
    }

    /**
     * 返回游戏所在区域的名称
     */
    @NonNull
    public static String getGameLocationName(@Nullable AccelGameInfo gameInfo) {
        if (gameInfo == null) {
            return "";
        }
        GameServerLocation location = gameInfo.getGameServerLocation();
        return getLocationDisplayName(location);
    }

    /**
     * 返回区域的描述文字
     */
    @NonNull
    public static String getLocationDisplayName(@Nullable GameServerLocation location) {
        // Stays null when location is null, so the method returns "".
        String name = null;
        if (location != null) {
            // A sandbox uses its own name and falls back to the default entry name from resources
            // when that name is empty.
            if (location.isSandbox()) {
                name = location.getSandboxName();
                if (TextUtils.isEmpty(name)) {
                    name = UiUtils.getStringById(null, R.string.sandbox_hanhua_entry_name);
                }
            } else {
                // In an English locale with an empty English name, the label falls back to the
                // Chinese name. If that is null too, the result is "".
                if (UiUtils.isChineseLocale(null)) {
                    name = location.getChineseName();
                } else {
                    name = location.getEnglishName();
                }
                if (TextUtils.isEmpty(name)) {
                    name = location.getChineseName();
                }
            }
        }
        return name == null ? "" : name;
    }

    public static boolean hasServerName(@NonNull String gamePackageName) {
        return serverNameByPackage.containsKey(gamePackageName);
    }

    public static void putServerName(String gamePackageName, String serverName) {
        serverNameByPackage.put(gamePackageName, serverName);
    }

    public static void applyGameServerLocation(@NonNull AccelGameInfo gameInfo, @Nullable GameServerLocation location) {
        if(location != null){
            String gameServerLocationDesc = "";
            // The stored name is the sandbox name or the Chinese name whatever the locale, unlike
            // getLocationDisplayName.
            if (location.isSandbox()) {
                gameServerLocationDesc = location.getSandboxName();
            } else {
                gameServerLocationDesc = location.getChineseName();
            }
            serverNameByPackage.put(gameInfo.getPackageName(), gameServerLocationDesc);
            // Serialises the whole map. For {a→X, b→Y} this builds ";a:X;b:Y", in HashMap
            // iteration order.
            StringBuilder sb = new StringBuilder();
            for (String pkgName : serverNameByPackage.keySet()) {
                sb.append(String.format(";%s:%s", pkgName, serverNameByPackage.get(pkgName)));
            }

            // Removes only the leading separator, giving "a:X;b:Y".
            String serverNames = sb.toString().replaceFirst(";", "");
            AppSettings.getInstance().setGameServerSelected(serverNames);
            GameServerSelection.saveSelectedServer(gameInfo.getGameUid(),
                    gameInfo.getPackageName(), gameServerLocationDesc);
        }
        // Runs even when location is null.
        gameInfo.addGameServerLocation(location, true);
    }
}
