/*
 * Holds the main-page notice: title, content, button text, a version number and two show flags,
 * each set by parseParam when its key appears. Strings start empty, the flags start false and
 * version starts at 0, so keys missing from the JSON keep those values.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.portal.BasePortalConfig;

import com.dalvolin.common.utils.JsonStrings;

import java.io.IOException;

/**
 * 主页面通知配置信息
 **/
public class NoticeConfig extends BasePortalConfig {
    private final static String KEY_BUTTON_MSG = "buttonMsg";
    private final static String KEY_TITLE = "title";
    private final static String KEY_CONTENT = "content";
    private final static String KEY_VERSION = "version";
    private final static String KEY_SHOW_NOTICE = "showNotice";
    private final static String KEY_SHOW_NOT_TIPS = "showNotTips";

    private String title = "";
    private String content = "";
    private String buttonMsg = "";
    /**
     * Stays 0 when the version key is absent.
     */
    private int version;
    private boolean showNotice;
    private boolean showNotTips;

    @NonNull
    public String getButtonMsg() {
        return buttonMsg;
    }

    @NonNull
    public String getContent() {
        return content;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public boolean isShowNotTips() {
        return showNotTips;
    }

    public boolean isShowNotice() {
        return showNotice;
    }

    @Override
    protected void parseParam(@NonNull JsonReader jsonReader) throws IOException {
        String keyName = jsonReader.nextName();
        if (TextUtils.isEmpty(keyName)) {
            jsonReader.skipValue();
            return;
        }

        switch (keyName) {
            case KEY_SHOW_NOT_TIPS:
                this.showNotTips = JsonStrings.readBoolean(jsonReader);
                return;
            case KEY_BUTTON_MSG:
                this.buttonMsg = JsonStrings.readString(jsonReader);
                return;
            case KEY_TITLE:
                this.title = JsonStrings.readString(jsonReader);
                return;
            case KEY_SHOW_NOTICE:
                this.showNotice = JsonStrings.readBoolean(jsonReader);
                return;
            case KEY_CONTENT:
                this.content = JsonStrings.readString(jsonReader);
                return;
            case KEY_VERSION:
                this.version = JsonStrings.readInt(jsonReader);
                return;
            default:
                jsonReader.skipValue();
                return;
        }
    }
}
