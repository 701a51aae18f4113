/*
 * Holds three display strings (a title, content and a button message) that parseParam reads key by
 * key from a JsonReader. A getter returns null for any key the JSON did not contain.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.portal.BasePortalConfig;

import com.dalvolin.common.utils.JsonStrings;

import java.io.IOException;

public class HomeChannelAPKBean extends BasePortalConfig {

    private static final String KEY_BUTTON_MESSAGE = "btMsg";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_TITLE = "title";

    private String btMsg;
    private String content;
    private String title;

    public String getBtMsg() {
        return btMsg;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    @Override
    protected void parseParam(@NonNull JsonReader jsonReader) throws IOException {
        String keyName = jsonReader.nextName();
        if (TextUtils.isEmpty(keyName)) {
            jsonReader.skipValue();
            return;
        }

        switch (keyName) {
            case KEY_BUTTON_MESSAGE:
                this.btMsg = JsonStrings.readString(jsonReader);
                return;
            case KEY_CONTENT:
                this.content = JsonStrings.readString(jsonReader);
                return;
            case KEY_TITLE:
                this.title = JsonStrings.readString(jsonReader);
                return;
            default:
                jsonReader.skipValue();
                return;
        }
    }
}
