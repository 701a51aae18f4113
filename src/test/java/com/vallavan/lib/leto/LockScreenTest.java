package com.vallavan.lib.leto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.StartApp;

import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.main.LockScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * With the app started and no mini-game screen in front, the screen turning on shows the lock-screen games page; with
 * one in front it shows nothing; a swipe to the side unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlainWallpaperShadow.class)
public class LockScreenTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void screenOnShowsLockScreen() throws Exception {
        StartApp.startServer(new File("target/server-state-lockscreen"));
        StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own screens
        }

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        final Intent[] started = new Intent[1];
        StartApp.waitUntil(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LockScreenActivity.class.getName(), started[0].getComponent().getClassName());

        // the clock shows the minute the page opened in (read on both sides, as a minute may turn meanwhile)
        String before = LockScreenActivity.currentTime();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started[0]).setup().get();
        TextView time = lock.findViewById(MResource.getIdByName(lock, "R.id.time"));
        String shown = time.getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(LockScreenActivity.currentTime()));
        lock.onBackPressed();
        assertTrue(!lock.isFinishing());

        // With a mini-game screen (here the lock screen itself) in front, screen on opens nothing over it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        StartApp.idle(500);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A finger drawn 400 px to the right in two moves, over a third of the 1080 px screen, unlocks it.
        View screen = lock.getWindow().getDecorView();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 500},
                {MotionEvent.ACTION_UP, 500}};
        for (int[] m : moves) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], m[1], 300, 0));
        }
        assertTrue(lock.isFinishing());
    }
}
