package cn.valnetia.gamemaster.space.bean;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The space_introduce value of the sundry config: the Meizu hint (text and interval in days) and
 * the space introduction page (switch and address).
 */
public class SpaceSundryConfig {
    private String meizuContent;
    private int meizuInterval;
    private String spaceIntroduceUrl;
    private boolean spaceIntroduceSwitch;

    /** Null when the value is not such a JSON object. */
    @Nullable
    public static SpaceSundryConfig parse(String value) {
        try {
            return new Gson().fromJson(value, SpaceSundryConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getMeizuContent() {
        return meizuContent;
    }

    public int getMeizuInterval() {
        return meizuInterval;
    }

    public String getSpaceIntroduceUrl() {
        return spaceIntroduceUrl;
    }

    public boolean isSpaceIntroduceSwitch() {
        return spaceIntroduceSwitch;
    }
}
