package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.message.MessageCenter;

/**
 * Shows one message of the message centre: type 2 carries its page as HTML text, types 1 and 4
 * carry the address of the page.
 */
public class ActivityMessageView extends ActivityBase {

    private static final String EXTRA_TYPE = "cn.valnetia.gamemaster.message.type";
    private static final String EXTRA_TITLE = "cn.valnetia.gamemaster.message.title";
    private static final String EXTRA_CONTENT = "cn.valnetia.gamemaster.message.content";

    public static void start(Context context, @NonNull MessageCenter.Message2 message) {
        Intent intent = new Intent(context, ActivityMessageView.class);
        intent.putExtra(EXTRA_TYPE, message.type);
        intent.putExtra(EXTRA_TITLE, message.title);
        intent.putExtra(EXTRA_CONTENT, message.content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_TITLE));
        // A phone without a working WebView cannot inflate the page; it gets the error page instead.
        try {
            setContentView(R.layout.activity_message_view);
        } catch (RuntimeException e) {
            setContentView(R.layout.activity_message_view_exception);
            return;
        }
        WebView webView = findViewById(R.id.message_web_view);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (content == null) {
            return;
        }
        if (intent.getIntExtra(EXTRA_TYPE, 0) == MessageCenter.Message2.TYPE_HTML) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(content);
        }
    }
}
