package cn.valnetia.gamemaster.space.bean;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The space_hook_v2 value of the sundry config: per game client package, the translation
 * dictionary its texts are translated with inside the space and the extra "translation entry"
 * server (translated game name and the server it stands for).
 */
public class SpaceHookConfig {
    private final Map<String, HookEntry> entries = new HashMap<>();

    /** Replaces the entries with those of a JSON list; an unreadable value leaves none. */
    public void parse(String value) {
        entries.clear();
        try {
            List<HookEntry> list = new Gson().fromJson(value, new TypeToken<List<HookEntry>>() {}.getType());
            if (list == null) {
                return;
            }
            for (HookEntry entry : list) {
                if (entry != null && entry.packageName != null) {
                    entries.put(entry.packageName, entry);
                }
            }
        } catch (JsonParseException e) {
            entries.clear();
        }
    }

    @Nullable
    public HookEntry getEntry(@Nullable String packageName) {
        return packageName == null ? null : entries.get(packageName);
    }

    public static class HookEntry {
        private String packageName;
        private String dictName;
        private String translateGameNameCn;
        private String translateGameNameEn;
        private String transServerNameCn;
        private String transServerNameEn;

        public String getDictName() {
            return dictName;
        }

        public String getTranslateGameNameCn() {
            return translateGameNameCn;
        }

        public String getTranslateGameNameEn() {
            return translateGameNameEn;
        }

        public String getTransServerNameCn() {
            return transServerNameCn;
        }

        public String getTransServerNameEn() {
            return transServerNameEn;
        }
    }
}
