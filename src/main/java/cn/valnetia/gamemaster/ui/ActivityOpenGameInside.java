/*
 * Forwards to ActivityMain with a flag marking a notification launch, then closes itself.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 从通知栏打开游戏内部：跳转到主界面后关闭自身
 */
public class ActivityOpenGameInside extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = new Intent(getApplicationContext(), ActivityMain.class);
        it.putExtra("cn.valnetia.gamemaster.start_from_notification_open_game_inside", true);
        startActivity(it);
        // Finishing removes this relay screen, so Back from ActivityMain skips it.
        this.finish();
    }
}
