/*
 * Wraps a single feedback string that parse reads from JSON through Gson. parse is marked
 * @Nullable and may return null, so callers must check the result.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

public class GameMomentConfig {

    /**
     * Final, yet still filled by Gson through reflection when parsed.
     */
    @SerializedName("feedback")
    private final String feedback;

    public GameMomentConfig(String feedback) {
        this.feedback = feedback;
    }

    @Nullable
    public static GameMomentConfig parse(@NonNull String config) {
        return GsonUtils.parseJson(config, GameMomentConfig.class);
    }

    public String getFeedback() {
        return this.feedback;
    }

    @Override
    public String toString() {
        return "GameMomentConfig{" +
                "feedback='" + feedback + '\'' +
                '}';
    }
}
