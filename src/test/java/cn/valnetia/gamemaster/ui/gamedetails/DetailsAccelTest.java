package cn.valnetia.gamemaster.ui.gamedetails;

import static cn.valnetia.gamemaster.ui.accel.AccelerateGameTest.GAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.service.ShadowVpnBuilder;
import cn.valnetia.gamemaster.ui.accel.AccelerateGameTest;
import server.ReplacementServer;

/** Accelerating an installed game from its details page (own class: the app's singletons stay its own). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class DetailsAccelTest {

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void detailsPageAcceleratesTheInstalledGame() throws Exception {
        Activity main = AccelerateGameTest.startLoggedIn("target/server-state-accel-details-test");
        // the game's name on the home list opens its details page; its action button accelerates it
        StartApp.waitForShown(main.findViewById(R.id.rv_game_list), R.id.tv_game_name).performClick();
        Activity details = Robolectric.buildActivity(ActivityGameDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StartApp.waitForShown(details.getWindow().getDecorView(), R.id.layout_accel_button).performClick();
        // the VPN consent allowed: the game's acceleration runs and the page's launch button starts the game
        StartApp.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, null);
        View launch = StartApp.waitForShown(details.findViewById(R.id.game_details_accel_state), R.id.button_launch_game);
        assertTrue(GameIconInfoManager.getInstance().findByPackage(GAME).isAccelRunning());
        assertTrue(VpnPermissionHelper.isVpnRunning());
        launch.performClick();
        StartApp.idle(500);
        assertEquals(GAME, shadowOf(details).getNextStartedActivity().getPackage());
    }
}
