package cn.valnetia.gamemaster.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityWeb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The first start activates the device; a later start shows the app's own splash ad from the server's ad config with its countdown; a tap on the
 * picture goes to the main screen, which opens the ad's link.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnSplashAdTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void ownSplashAdCountsDownAndItsClickOpensTheLink() throws Exception {
        String baseUrl = StartApp.startServer(new File("target/server-state-splash"));
        // the first start reaches the main screen, which activates the device
        StartApp.launch(StartApp.launcherIntent(), ActivityMain.class.getName());
        assertTrue(AppSettings.getInstance().isActivated());
        // a later start is a new process, where the app's init has not run yet
        cn.valnetia.gamemaster.AppInitializer.setInitState(cn.valnetia.gamemaster.AppInitializer.InitState.NOT_INIT);

        Activity ad = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityAd");
        assertEquals("cn.valnetia.gamemaster.ui.ActivityAd", ad.getClass().getName());
        TextView countDown = ad.findViewById(R.id.text_count_down);
        StartApp.idle(1500);
        assertTrue(countDown.getText().toString(), countDown.getText().toString().matches("[1-4]s"));

        ad.findViewById(R.id.image_splash_ad).performClick();
        Intent toMain = shadowOf(ad).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), toMain.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(ActivityMain.class, toMain).setup().get();
        Intent opened;
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (opened != null && !ActivityWeb.class.getName().equals(opened.getComponent().getClassName()));
        assertEquals(baseUrl + "/web/welfare.html", opened.getStringExtra("url"));
    }
}
