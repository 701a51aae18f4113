/*
 * Holds the one-key equipment-switch settings, filled key by key in parseParam: a function switch,
 * a page title and description, a video address and a list of game package names. getSwitcher
 * turns the raw switch text into a boolean, and getVideoUrl falls back to a built-in address when
 * none was parsed.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.portal.BasePortalConfig;

import com.dalvolin.common.utils.JsonStrings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一键切换装备的相关的网络配置
 */
public class OneKeyConfig extends BasePortalConfig {

    private static final String KEY_VIDEO_URL = "url";
    private static final String KEY_FUNC_SWITCH = "funcSwitch";
    private static final String SWITCHER_OPEN = "1";
    private static final String GAME_PACKAGE_NAME = "gamePackageNames";
    private String switcher;
    private String desc;
    private String title;
    private List<String> gamePackageNames = new ArrayList<>();
    private String url;
    private static final String WANGZHE_VIDEO = "http://pic.cdn.example/equip_switch/equip_switch.mp4";
    private static final String PAGE_DESC = "desc";
    private static final String PAGE_TITLE = "title";

    @NonNull
    List<String> createPackageNameArray(String input) {
        if (TextUtils.isEmpty(input)) {
            return new ArrayList<>(4);
        }
        return Arrays.asList(input.split(","));
    }

    public String getDesc() {
        return desc;
    }

    @NonNull
    public List<String> getGamePackageNames() {
        return gamePackageNames;
    }

    /**
     * True only when the parsed value is exactly "1"; an absent or null value, or any other text,
     * gives false.
     */
    public boolean getSwitcher() {
        return SWITCHER_OPEN.equals(switcher);
    }

    public String getTitle() {
        return title;
    }

    @NonNull
    public String getVideoUrl() {
        return TextUtils.isEmpty(url) ? WANGZHE_VIDEO : url;
    }

    @Override
    protected void parseParam(@NonNull JsonReader jsonReader) throws IOException {
        String keyName = jsonReader.nextName();
        if (TextUtils.isEmpty(keyName)) {
            jsonReader.skipValue();
            return;
        }

        switch (keyName) {
            case PAGE_DESC:
                this.desc = JsonStrings.readString(jsonReader);
                return;
            case PAGE_TITLE:
                this.title = JsonStrings.readString(jsonReader);
                return;
            case KEY_FUNC_SWITCH:
                this.switcher = JsonStrings.readString(jsonReader);
                return;
            case GAME_PACKAGE_NAME:
                this.gamePackageNames = createPackageNameArray(JsonStrings.readString(jsonReader));
                return;
            case KEY_VIDEO_URL:
                this.url = JsonStrings.readString(jsonReader);
                break;
            default:
                jsonReader.skipValue();
                return;
        }
    }
}
