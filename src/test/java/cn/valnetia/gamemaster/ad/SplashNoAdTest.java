package cn.valnetia.gamemaster.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ad.tobid.ToBidAdWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A later start (privacy agreed before) asks the third-party network for its splash ad; the network has no ad, and
 * the start goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashNoAdTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void secondStartGoesOnWithoutSplashAd() throws Exception {
        StartApp.startServer(new File("target/server-state-test"));
        StartApp.launch(StartApp.launcherIntent(), MAIN).finish();

        Activity screen = StartApp.launch(StartApp.launcherIntent(), MAIN);
        assertEquals(MAIN, screen.getClass().getName());
        assertTrue(ToBidAdWrapper.getInstance().isSplashLoadDone());
        assertFalse(AdTaskScheduler.getInstance().hasAd());
    }
}
