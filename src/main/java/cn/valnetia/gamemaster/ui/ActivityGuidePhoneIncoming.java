/*
 * Guide screen with one button, wired in onCreate to a GoToMainClickListener; goToMain opens
 * ActivityMain through UiUtils.openActivity.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class ActivityGuidePhoneIncoming extends Activity {
    final void goToMain() {
        UiUtils.openActivity(this, ActivityMain.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_guide_phone_incoming);
        findViewById(R.id.guide2_go_to_main_button).setOnClickListener(new GoToMainClickListener(this));
    }
}
