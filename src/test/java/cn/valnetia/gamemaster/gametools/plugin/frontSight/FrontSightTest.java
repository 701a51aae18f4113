package cn.valnetia.gamemaster.gametools.plugin.frontSight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.ToolsHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The FPS crosshair plug-in, switched on as the game card does once its checks pass: its ball floats over the game;
 * a tap on the ball (the game in landscape) opens the crosshair and its editor in place of the ball; switching the
 * plug-in off removes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontSightTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void ballOpensCrosshairEditor() throws Exception {
        Activity main = ToolsHost.startToHome();
        ShadowSettings.setCanDrawOverlays(true);
        FrontSightHelper.enableFrontSight();
        List<View> views = floating(main);
        assertEquals(1, views.size());
        assertTrue(views.get(0) instanceof FloatFrontSightBallView);
        assertTrue(FloatWindowManager.getInstance().isFpsWindowShown());

        RuntimeEnvironment.setQualifiers("+land");
        View ball = views.get(0);
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        views = floating(main);
        assertEquals(2, views.size());
        assertTrue(views.stream().anyMatch(v -> v instanceof FloatFrontSightShowView));
        assertTrue(views.stream().anyMatch(v -> v instanceof FloatFrontSightActionView));

        FrontSightHelper.disableFrontSight();
        assertTrue(floating(main).isEmpty());
        assertFalse(FloatWindowManager.getInstance().isFpsWindowShown());
    }

    /** The plug-in's views in the window manager (the activity's own windows left out). */
    private static List<View> floating(Activity main) {
        List<View> views = new ArrayList<>(
                ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(WindowManager.class))).getViews());
        views.removeIf(v -> !(v instanceof FloatFrontSightBallView || v instanceof FloatFrontSightShowView
                || v instanceof FloatFrontSightActionView));
        return views;
    }
}
