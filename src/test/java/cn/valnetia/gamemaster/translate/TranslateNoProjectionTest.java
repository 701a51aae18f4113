package cn.valnetia.gamemaster.translate;

import static cn.valnetia.gamemaster.gametools.ToolsHost.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.translate.ui.FloatTranslateView;
import cn.valnetia.gamemaster.translate.util.TranslateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Capture accepted, but the screen projection never comes up (the system does not run the projection service): a
 * tap on the floating button starts a round that waits for the projection, and the round ends as failed after its
 * 15 s instead of asking for shots for ever.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateNoProjectionTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void roundWithoutProjectionEnds() throws Exception {
        TranslateFloatTest.switchOnOverAnotherApp(new Intent());
        ToolsHost.tap(ToolsHost.floating(FloatTranslateView.class).get(0));
        waitFor(TranslateUtils::isTranslating);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(TranslateUtils.isTranslating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(TranslateUtils.isTranslating());
    }
}
