/*
 * Shows a pushed message: start packs a non-empty title and content into intent extras, and
 * onCreate puts the title on the window and the content into a TextView.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import android.widget.TextView;

import cn.valnetia.gamemaster.R;

public class ActivityJpushMessage extends ActivityBase {

    private static final String TITLE_EXTRA = "cn.valnetia.gamemaster.jpush.message.title";
    private static final String CONTENT_EXTRA = "cn.valnetia.gamemaster.jpush.message.content";

    /**
     * Empty or null values are not added as extras at all, so onCreate sees them as absent.
     */
    public static void start(Context context, String title, String content) {
        Intent intent = new Intent(context, ActivityJpushMessage.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(TITLE_EXTRA, title);
        }
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(CONTENT_EXTRA, content);
        }
        context.startActivity(intent);
    }

    /**
     * A missing title keeps the activity's own title. A missing content extra gives setText(null),
     * which leaves the TextView empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush_message);
        String title = getIntent().getStringExtra(TITLE_EXTRA);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        ((TextView) findViewById(R.id.text_content)).setText(getIntent().getStringExtra(CONTENT_EXTRA));
    }
}
