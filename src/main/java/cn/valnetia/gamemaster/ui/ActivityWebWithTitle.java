/*
 * Shows a web page under a title taken from the launch intent. TARGET_PARAM carries a JSON object
 * whose "title" field, if present, is set as the activity title. The URL in TARGET_URL is then
 * loaded with no callback. A null, empty or malformed parameter only skips the title, and an empty
 * URL skips the load.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.utils.StringUtils2;

public class ActivityWebWithTitle extends ActivityWeb {
    public static final String TARGET_URL = "target_url";
    public static final String TARGET_PARAM = "target_param";

    @Override
    protected boolean shouldLoadUrl() {
        // This subclass loads its page itself at the end of onCreate, so it answers false here.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra(TARGET_URL);
        String param = intent.getStringExtra(TARGET_PARAM);
        Gson gson = new Gson();
        TitleParam titleParam;
        try {
            // Gson returns null for null or empty input, and a parse error is caught. For example,
            // {"title":"Help"} sets the title "Help".
            titleParam = gson.fromJson(param, new TypeToken<TitleParam>() {
            }.getType());
        } catch (JsonParseException parseException) {
            titleParam = null;
        }
        if (titleParam != null) {
            setTitle(titleParam.title);
        }
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        webView.load(url, null);
    }

    private static class TitleParam {
        @SerializedName("title")
        public String title;
    }
}
