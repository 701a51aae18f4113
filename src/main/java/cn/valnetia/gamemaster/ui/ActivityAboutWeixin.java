/*
 * Shows a screen whose tappable text copies a fixed string to the clipboard and then confirms with
 * a toast.
 */
package cn.valnetia.gamemaster.ui;

import android.os.Bundle;
import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * 微信帐号显示和复制的Activity
 */
public class ActivityAboutWeixin extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_code);
        View v = findViewById(R.id.text_weixin_clip);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityAboutWeixin.this is needed as the Context because inside the anonymous
                // listener this is the OnClickListener.
                UiUtils.copyToClipboard(ActivityAboutWeixin.this, "example_wechat");
                UiUtils.showToastRes(R.string.about_weixin_copy);
            }
        });
    }
}
