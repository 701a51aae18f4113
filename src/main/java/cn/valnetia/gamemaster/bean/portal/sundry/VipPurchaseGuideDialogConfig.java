/*
 * Holds the display settings of VIP purchase guide dialogs, keyed by dialog type. parse turns a
 * JSON document with a configs array into DialogConfig objects through GsonUtils, and
 * saveToMapFrom stores each one in configMap under its dialogType. Each getter looks up one type
 * and returns a single field from it. Calls to parse add to the map without clearing it, so an
 * entry stays until a later config with the same type replaces it. Within one document, a repeated
 * dialogType keeps the last entry.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示vip购买引导弹窗内容的相关配置
 */
public class VipPurchaseGuideDialogConfig {

    /**
     * 以 dialogType 为键的弹窗配置
     */
    @NonNull
    private final Map<String, DialogConfigs.DialogConfig> configMap = new HashMap<>();

    /**
     * Returns null both when no config exists for dialogType and when that config lacks the field,
     * so callers cannot tell the two apart. The other getters below use the same lookup-then-field
     * pattern.
     */
    @Nullable
    public String getContentEnglishImageUrl(String dialogType) {
        DialogConfigs.DialogConfig config = configMap.get(dialogType);
        return config != null ? config.getContentEnglishImageUrl() : null;
    }

    @Nullable
    public String getContentImageUrl(String dialogType) {
        DialogConfigs.DialogConfig config = configMap.get(dialogType);
        return config != null ? config.getContentImageUrl() : null;
    }

    @Nullable
    public String getLeftButtonEnglishMsg(String dialogType) {
        DialogConfigs.DialogConfig config = configMap.get(dialogType);
        return config != null ? config.getLeftButtonEnglishMsg() : null;
    }

    @Nullable
    public String getLeftButtonMsg(String dialogType) {
        DialogConfigs.DialogConfig config = configMap.get(dialogType);
        return config != null ? config.getLeftButtonMsg() : null;
    }

    @Nullable
    public String getRightButtonEnglishMsg(String dialogType) {
        DialogConfigs.DialogConfig config = configMap.get(dialogType);
        return config != null ? config.getRightButtonEnglishMsg() : null;
    }

    @Nullable
    public String getRightButtonMsg(String dialogType) {
        DialogConfigs.DialogConfig config = configMap.get(dialogType);
        return config != null ? config.getRightButtonMsg() : null;
    }

    /**
     * A null parse result and a missing configs array are both treated as nothing to store. A
     * config whose dialogType is null goes under the null key, which HashMap permits, so getters
     * called with null will find it.
     */
    private void saveToMapFrom(@Nullable DialogConfigs dialogConfigs) {
        if (dialogConfigs != null && dialogConfigs.configs != null) {
            for (DialogConfigs.DialogConfig config : dialogConfigs.configs) {
                this.configMap.put(config.getDialogType(), config);
            }
        }
    }

    /**
     * Nothing is cleared here, so two calls merge their documents. For example, parsing types A
     * and B, then B alone, leaves A from the first call and B from the second.
     */
    public void parse(@NonNull String jsonContent) {
        DialogConfigs dialogConfigs = GsonUtils.parseJson(jsonContent, DialogConfigs.class);
        saveToMapFrom(dialogConfigs);
    }

    /**
     * Gson target for the JSON root: an object whose configs field is an array of dialog entries.
     */
    private static class DialogConfigs {

        /**
         * One dialog entry. Each field maps onto the JSON key of the same name through
         * SerializedName, and any key absent from the JSON leaves its field null.
         */
        private static class DialogConfig {

            @SerializedName("dialogType")
            private String dialogType;

            @SerializedName("contentImageUrl")
            private String contentImageUrl;

            @SerializedName("leftButtonMsg")
            private String leftButtonMsg;

            @SerializedName("rightButtonMsg")
            private String rightButtonMsg;

            @SerializedName("contentEnglishImageUrl")
            private String contentEnglishImageUrl;

            @SerializedName("leftButtonEnglishMsg")
            private String leftButtonEnglishMsg;

            @SerializedName("rightButtonEnglishMsg")
            private String rightButtonEnglishMsg;

            String getDialogType() {
                return dialogType;
            }

            String getContentImageUrl() {
                return contentImageUrl;
            }

            String getLeftButtonMsg() {
                return leftButtonMsg;
            }

            String getRightButtonMsg() {
                return rightButtonMsg;
            }

            String getContentEnglishImageUrl() {
                return contentEnglishImageUrl;
            }

            String getLeftButtonEnglishMsg() {
                return leftButtonEnglishMsg;
            }

            String getRightButtonEnglishMsg() {
                return rightButtonEnglishMsg;
            }

            @Override
            public String toString() {
                return "VipPurchaseConfig[" + "dialogType:" + dialogType + ", " +
                        "contentImageUrl:" + contentImageUrl + ", " +
                        "leftButtonMsg:" + leftButtonMsg + ", " +
                        "rightButtonMsg:" + rightButtonMsg + ", " +
                        "contentEnglishImageUrl:" + contentEnglishImageUrl + ", " +
                        "leftButtonEnglishMsg:" + leftButtonEnglishMsg + ", " +
                        "rightButtonEnglishMsg:" + rightButtonEnglishMsg + "]";
            }
        }

        @SerializedName("configs")
        @Nullable
        List<DialogConfig> configs;
    }
}
