/*
 * Holds the two translation settings read from the translate_config JSON, each starting at a
 * public default constant.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

//翻译配置
public class TranslateConfig {
    //默认其他app翻译开关
    public static final boolean DEFAULT_OTHER_APP_SWITCH = true;
    //默认其他app翻译信誉分值，默认分值为90
    public static final int DEFAULT_OTHER_APP_CREDIT_VALUE = 90;

    @SerializedName("other_app_switch")
    private boolean otherAppSwitch = DEFAULT_OTHER_APP_SWITCH;        //其它APP使用翻译的开关值：true-显示，false-隐藏
    @SerializedName("other_app_credit_value")
    private int otherAppCreditValue = DEFAULT_OTHER_APP_CREDIT_VALUE;    //其它APP使用翻译的信誉分值，默认值为90

    @Nullable
    public static TranslateConfig parse(@NonNull String json) {
        return GsonUtils.parseJson(json, TranslateConfig.class);
    }

    public int getOtherAppCreditValue() {
        return otherAppCreditValue;
    }

    public boolean getOtherAppSwitch() {
        return otherAppSwitch;
    }
}
