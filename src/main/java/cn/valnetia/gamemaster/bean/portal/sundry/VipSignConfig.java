/*
 * Carries one boolean, read from JSON, that switches the signing hint on or off, plus the hint
 * text and the marker used inside it.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

/**
 * 微信签约提示开关配置
 */
public class VipSignConfig {

    @SerializedName("wxSignHintSwitch")
    private final boolean wxSignHintSwitch;
    /**
     * SIGN_SPECIAL_CHAR appears before and after the agreement title, marking where that title
     * starts and ends within the text.
     */
    public static final String SIGN_CONTENT = "到期前3天自动续费，可随时取消购买。开通前请阅读/_《自动扣费服务协议》/_";
    public static final String SIGN_SPECIAL_CHAR = "/_";

    public VipSignConfig(boolean wxSignHintSwitch) {
        this.wxSignHintSwitch = wxSignHintSwitch;
    }

    /**
     * Returns whatever GsonUtils yields for the whole object, so the result may be null.
     */
    @Nullable
    public static VipSignConfig parse(@NonNull String jsonContent) {
        return GsonUtils.parseJson(jsonContent, VipSignConfig.class);
    }

    public boolean getWxSignHintSwitch() {
        return wxSignHintSwitch;
    }

    @Override
    @NonNull
    public String toString() {
        return "VipSignConfig{" +
                "wxSignHintSwitch='" + wxSignHintSwitch + '\'' +
                '}';
    }
}
