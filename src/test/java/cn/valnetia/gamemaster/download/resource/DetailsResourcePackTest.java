/*
 * Covers the resource-pack download started from a game's details page instead of the home list.
 * With acceleration on, the details page is opened for "1002" and launched from the intent its
 * starter records. The update button is tapped twice: first to dismiss the start-the-game prompt,
 * then to pick the single link. The test ends once the level file is in the game's data dir and
 * the page shows the success mark.
 */
package cn.valnetia.gamemaster.download.resource;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.download.PacksHost;
import cn.valnetia.gamemaster.service.ShadowVpnBuilder;
import cn.valnetia.gamemaster.ui.accel.AccelerateGameTest;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;

/** The resource pack from the game's details page while the game is accelerated, on one link as chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class DetailsResourcePackTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void detailsPageDownloadsThePack() throws Exception {
        Activity main = PacksHost.start("target/server-state-res-details", "13800001203", false);
        AccelerateGameTest.accelerate(main);
        ActivityGameDetails.startGameDetails(main, "1002", "");
        // startGameDetails only records an intent on the main screen, so the test launches it by
        // hand.
        Activity details = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityGameDetails.class.getName());
        View page = details.getWindow().getDecorView();
        View update = StartApp.waitForShown(page, R.id.res_download_btn);

        update.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        update.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.single_network_bg).performClick();

        StartApp.waitUntil(PacksHost.gameDataFile("files/levels/level2.dat")::isFile);
        StartApp.waitForShown(page, R.id.res_update_successful);
    }
}
