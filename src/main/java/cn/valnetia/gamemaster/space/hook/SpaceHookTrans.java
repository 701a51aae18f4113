package cn.valnetia.gamemaster.space.hook;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.bean.SpaceHookConfig;
import cn.valnetia.gamemaster.space.portal.TransDictTask;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-game translation of space games: when a game's Application is created in the space, the
 * dictionary named by its space_hook_v2 entry is fetched and kept for the game's texts. The entry
 * also names the extra "translation entry" server shown in the game's server list.
 */
public class SpaceHookTrans {
    private static final Map<String, String> dicts = new ConcurrentHashMap<>();
    /** Games whose dictionary is still being fetched. */
    private static final Set<String> pendingDicts = ConcurrentHashMap.newKeySet();

    public static void startTrans(String packageName) {
        SpaceHookConfig.HookEntry entry = getEntry(packageName);
        if (entry == null || TextUtils.isEmpty(entry.getDictName()) || dicts.containsKey(packageName)) {
            return;
        }
        pendingDicts.add(packageName);
        TransDictTask.start(entry.getDictName(), dict -> {
            // A dictionary arriving after its game stopped (cancelMissedDictTask) is dropped.
            if (pendingDicts.remove(packageName) && dict != null) {
                dicts.put(packageName, dict);
            }
        });
    }

    /** Drops the game's dictionary fetch that has not arrived yet. */
    public static void cancelMissedDictTask(@Nullable String packageName) {
        if (packageName != null && pendingDicts.remove(packageName)) {
            SpaceDialogHelper.logDebug(String.format("[%s] cancel missed trans dict task", packageName));
        }
    }

    /** The game's dictionary text, or null before it has arrived. */
    @Nullable
    public static String getDict(String packageName) {
        return dicts.get(packageName);
    }

    public static boolean hasTransEntry(@Nullable String packageName) {
        return getEntry(packageName) != null;
    }

    @Nullable
    public static String getTranslateGameNameCn(String packageName) {
        SpaceHookConfig.HookEntry entry = getEntry(packageName);
        return entry == null ? null : entry.getTranslateGameNameCn();
    }

    @Nullable
    public static String getTranslateGameNameEn(String packageName) {
        SpaceHookConfig.HookEntry entry = getEntry(packageName);
        return entry == null ? null : entry.getTranslateGameNameEn();
    }

    @Nullable
    public static String getTransServerNameCn(String packageName) {
        SpaceHookConfig.HookEntry entry = getEntry(packageName);
        return entry == null ? null : entry.getTransServerNameCn();
    }

    @Nullable
    public static String getTransServerNameEn(String packageName) {
        SpaceHookConfig.HookEntry entry = getEntry(packageName);
        return entry == null ? null : entry.getTransServerNameEn();
    }

    @Nullable
    private static SpaceHookConfig.HookEntry getEntry(@Nullable String packageName) {
        return SundryConfigLoader.getSundryConfig().getSpaceHookConfig().getEntry(packageName);
    }
}
