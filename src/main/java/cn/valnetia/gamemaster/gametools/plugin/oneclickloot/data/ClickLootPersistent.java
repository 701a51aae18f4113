/*
 * Loads the one stored loot template by reading a JSON string from AppSettings and parsing it with
 * Gson into a ClickModule that holds ClickAction entries. Gson fills fields by their
 * SerializedName keys and can bypass the constructors. Keys absent from the JSON therefore leave
 * nulls and zeros, which is why the module's accessors handle a null action list.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AppSettings;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored loot template: one module of tap actions, kept as JSON in AppSettings.
 */
public class ClickLootPersistent {

    /**
     * The stored module, or null when none was stored or it cannot be read.
     */
    @Nullable
    public static ClickModule first() {
        String json = AppSettings.getInstance().getClickLootTemplate();
        // A null or empty string means no template was stored.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Only syntax errors are caught here. JSON that is just null also yields null.
            return new Gson().fromJson(json, ClickModule.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * One tap point: its size and where it sits on a landscape screen.
     */
    public static class ClickAction {
        @SerializedName("id")
        private final String id;
        /** "singleClick" */
        @SerializedName("type")
        private final String type;
        @SerializedName("width")
        private final int width;
        @SerializedName("height")
        private final int height;
        @SerializedName("landscapeX")
        private final int landscapeX;
        @SerializedName("landscapeY")
        private final int landscapeY;

        public ClickAction(String id, String type, int width, int height, int landscapeX, int landscapeY) {
            this.id = id;
            this.type = type;
            this.width = width;
            this.height = height;
            this.landscapeX = landscapeX;
            this.landscapeY = landscapeY;
        }

        /**
         * These positions belong to the landscape layout; LootSingleClickOverlay centres its ring
         * on such a point.
         */
        public int getLandscapeX() {
            return landscapeX;
        }

        public int getLandscapeY() {
            return landscapeY;
        }
    }

    /**
     * A named set of tap actions with its repeat settings.
     */
    public static class ClickModule {
        @SerializedName("id")
        private final String id;
        @SerializedName("name")
        private final String name;
        @SerializedName("repeatCount")
        private final int repeatCount;
        @SerializedName("clickDuration")
        private final int clickDuration;
        @SerializedName("clickInterval")
        private final int clickInterval;
        @SerializedName("actionDelay")
        private final int actionDelay;
        @SerializedName("roundInterval")
        private final int roundInterval;
        /**
         * This field is neither final nor set by the constructor. It stays 0 until the JSON or
         * setActionCount supplies a value, and nothing here checks it against the size of actions.
         */
        @SerializedName("actionCount")
        private int actionCount;
        @SerializedName("actions")
        private List<ClickAction> actions;

        public ClickModule(String id, String name, int repeatCount, int clickDuration, int clickInterval,
                           int actionDelay, int roundInterval, List<ClickAction> actions) {
            this.id = id;
            this.name = name;
            this.repeatCount = repeatCount;
            this.clickDuration = clickDuration;
            this.clickInterval = clickInterval;
            this.actionDelay = actionDelay;
            this.roundInterval = roundInterval;
            this.actions = actions;
        }

        public void setActionCount(int actionCount) {
            this.actionCount = actionCount;
        }

        public void setActions(List<ClickAction> actions) {
            this.actions = actions;
        }

        public boolean hasNoActions() {
            return actions == null || actions.isEmpty();
        }

        /**
         * The actions that get a tap-point overlay on screen.
         */
        @NonNull
        public List<ClickAction> getOverlayItems() {
            // When actions exist, the module's own list is returned, so changes to it alter the
            // module; otherwise a new empty list is returned.
            return actions == null ? new ArrayList<>() : actions;
        }
    }
}
