/*
 * Holds free-trial texts: the mode-switch popup description and descriptions for the login page
 * and the mine entry, each read by parseParam one key at a time. The popup text is seeded from a
 * string resource in the constructor and is overwritten only if switch_mode_popup appears. The
 * other two stay null until their keys are read.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.portal.BasePortalConfig;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.utils.JsonStrings;

import java.io.IOException;

/**
 * 关于免费试玩的配置Bean
 */
public class FreeTrialConfig extends BasePortalConfig {

    private static final String KEY_SWITCH_MODE_POPUP = "switch_mode_popup";
    /**
     * 加速模式切换弹窗内容
     */
    private String switchModePopupDesc;

    private static final String KEY_TRIAL_DESC_LOGIN_PAGE = "trial_desc_login_page";
    private String trialDescLoginPage;

    private static final String KEY_TRIAL_DESC_MINE_ENTRY = "trial_desc_mine_entry";
    private String trialDescMineEntry;

    /**
     * Seeds the popup text from R.string.dialog_title_switch_mode_login, passing null as the first
     * argument. getSwitchModePopupDesc therefore has a value even when the JSON lacks the key.
     */
    public FreeTrialConfig() {
        this.switchModePopupDesc = UiUtils.getStringById(
                null, R.string.dialog_title_switch_mode_login);
    }

    public String getSwitchModePopupDesc() {
        return switchModePopupDesc;
    }

    public String getTrialDescLoginPage() {
        return trialDescLoginPage;
    }

    public String getTrialDescMineEntry() {
        return trialDescMineEntry;
    }

    @Override
    protected void parseParam(@NonNull JsonReader jsonReader) throws IOException {
        String keyName = jsonReader.nextName();
        if (TextUtils.isEmpty(keyName)) {
            jsonReader.skipValue();
            return;
        }
        switch (keyName) {
            case KEY_TRIAL_DESC_LOGIN_PAGE:
                this.trialDescLoginPage = JsonStrings.readString(jsonReader);
                return;
            case KEY_TRIAL_DESC_MINE_ENTRY:
                this.trialDescMineEntry = JsonStrings.readString(jsonReader);
                return;
            case KEY_SWITCH_MODE_POPUP:
                this.switchModePopupDesc = JsonStrings.readString(jsonReader);
                return;
            default:
                jsonReader.skipValue();
                return;
        }
    }
}
