/*
 * Hosts a web view inside the FAQ layout. initContentView replaces that layout's stub with the web
 * view layout. initTitle applies the title string resource passed in by start, which puts the URL
 * and title under the "url" and "title" extras.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.ViewStub;

import cn.valnetia.gamemaster.R;

/**
 * Web View 容器页
 */
public class ActivityWeb2 extends BaseContentActivity {

    @Override
    protected void initTitle() {
        Intent intent = getIntent();
        // A missing extra reads as 0, so the default title stays.
        final int titleRes = intent.getIntExtra("title", 0);
        if (titleRes > 0) {
            setTitle(titleRes);
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_faq);
        ViewStub stub = findViewById(R.id.custom_stub);
        stub.setLayoutResource(R.layout.activity_web_view);
        stub.inflate();
    }

    public static void start(@NonNull Context context, @NonNull String url,
                             @NonNull Class clazz, @StringRes int title) {
        // The caller passes the activity class, so any activity reading these extras can be
        // launched.
        Intent intent = new Intent(context, clazz);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
