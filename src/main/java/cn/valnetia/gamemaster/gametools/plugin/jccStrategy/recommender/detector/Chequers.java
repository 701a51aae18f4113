package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

/**
 * Chequer recognition result parsed from the JSON the native recognizer returns.
 */
public class Chequers {

    /**
     * Filled from the JSON key "ChequerInfo"; it stays null when the key is absent.
     */
    @SerializedName("ChequerInfo")
    private final List<ChequerItem> chequers;

    public Chequers(@Nullable List<ChequerItem> chequers) {
        this.chequers = chequers;
    }

    /**
     * May return null when the JSON cannot be parsed.
     */
    @Nullable
    public static Chequers deserialize(@NonNull String json) {
        return GsonUtils.parseJson(json, Chequers.class);
    }

    @Nullable
    public List<ChequerItem> getChequers() {
        return chequers;
    }

    /**
     * A missing list and an empty list both count as empty.
     */
    public boolean isEmpty() {
        return chequers == null || chequers.isEmpty();
    }

    @NonNull
    @Override
    public String toString() {
        return "Chequers{" + chequers + '}';
    }

    /**
     * One recognized hero, with its count taken from the JSON key "count".
     */
    public static class ChequerItem {
        /**
         * 英雄id
         */
        @SerializedName("id")
        private final String id;

        /**
         * 英雄名称
         */
        @SerializedName("name")
        private final String name;

        /**
         * 数量
         */
        @SerializedName("count")
        private final int count;

        public ChequerItem(String id, String name, int count) {
            this.id = id;
            this.name = name;
            this.count = count;
        }

        public static ChequerItem deserialize(@NonNull String json) {
            return GsonUtils.parseJson(json, ChequerItem.class);
        }

        public int getCount() {
            return count;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @NonNull
        @Override
        public String toString() {
            return "[" + id + ":" + name + ":" + count + "]";
        }
    }

}
