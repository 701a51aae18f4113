package cn.valnetia.gamemaster.ui.accel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.service.ShadowVpnBuilder;
import cn.valnetia.gamemaster.ui.accel.detail.ActivityAccDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import server.ReplacementServer;

/** Accelerating a game from the home list: service bound, node found, delay shown; then stopping it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class AccelerateGameTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";
    public static final String GAME = "com.example.starracer";
    public static final String OTHER_APP = "com.example.notes";
    private static final String PHONE = "13800000002";

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void homeListGameIsAcceleratedAndStopped() throws Exception {
        Activity detail = accelerateFromHomeList("target/server-state-accel-test");
        assertEquals(ActivityAccDetail.class, detail.getClass());
        // the page's own bar names the game; no default bar stands above it
        StartApp.layOut(detail.getWindow().getDecorView());
        assertTrue(detail.findViewById(R.id.accel_game_name).isShown());
        assertEquals("星际赛车", ((TextView) detail.findViewById(R.id.accel_game_name)).getText().toString());
        assertNull(detail.findViewById(R.id.action_bar_back));
        assertEquals(GAME, launched.getPackage());
        assertTrue(VpnPermissionHelper.isVpnRunning());
        // an inland game: the tun takes every app but the other launcher apps
        assertTrue(ShadowVpnBuilder.disallowedApps.contains(OTHER_APP));
        assertFalse(ShadowVpnBuilder.disallowedApps.contains(GAME));
        assertTrue(GameIconInfoManager.getInstance().findByPackage(GAME).isAccelRunning());
        TextView delay = detail.findViewById(R.id.text_delay_after_acc_data);
        StartApp.waitUntil(() -> delay.getText().length() > 0);
        assertTrue(Integer.parseInt(delay.getText().toString()) > 0);

        // stop, confirmed in the dialog
        detail.findViewById(R.id.button_stop_acc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        StartApp.waitUntil(() -> !VpnPermissionHelper.isVpnRunning());
        assertFalse(GameIconInfoManager.getInstance().findByPackage(GAME).isAccelRunning());
        assertTrue(detail.findViewById(R.id.button_restart_acc).isShown());

        // restarted: the frame animation shows each frame at one size, the first one too
        detail.findViewById(R.id.button_restart_acc).performClick();
        ImageView frames = detail.findViewById(R.id.iv_acc_detail_animation_inside);
        Set<Integer> widths = new HashSet<>();
        for (int i = 0; i < 4; i++, StartApp.idle(50)) {
            widths.add(frames.getDrawable().getIntrinsicWidth());
        }
        assertEquals(widths.toString(), 1, widths.size());
    }

    @Test
    public void restoredAccelTimesGiveTheDurationInSeconds() {
        // the game last accelerated a minute ago, its times restored as after a revoked tunnel
        GameIconInfo game = new GameIconInfo(GAME, "星际赛车", RegionType.INLAND);
        game.setLastAccelTime(System.currentTimeMillis() - 60_000);
        game.restoreAccelTimes();
        assertEquals(60, game.getAccelDuration());
    }

    /**
     * From the app's start, logged in on Wi-Fi: the game is accelerated from the home list and the
     * accel detail page it ends on is returned (node found, tunnel up, the game launched).
     */
    public static Activity accelerateFromHomeList(String serverDir) throws Exception {
        return accelerate(startLoggedIn(serverDir));
    }

    /** The app started with the game and another launcher app installed, logged in; its main screen. */
    public static Activity startLoggedIn(String serverDir) throws Exception {
        StartApp.startServer(new File(serverDir));
        StartApp.installApp(GAME, "星际赛车");
        StartApp.installApp(OTHER_APP, "Notes");
        Activity main = StartApp.launch(StartApp.launcherIntent(), MAIN);
        StartApp.logIn(PHONE);
        return main;
    }

    /** The game's accel button on the home list tapped; the accel detail page it ends on. */
    public static Activity accelerate(Activity main) throws Exception {
        StartApp.waitForShown(main.findViewById(R.id.rv_game_list), R.id.tv_game_start_accel).performClick();
        return follow(main);
    }

    private static Intent launched;

    /**
     * The activities the app starts from this one are followed (the VPN consent dialog allowed) until it launches
     * another app's activity (the game); the last own activity is returned.
     */
    private static Activity follow(Activity current) throws Exception {
        launched = null;
        for (int i = 0; i < 150 && launched == null; i++) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(current).receiveResult(next, Activity.RESULT_OK, null);
            } else if (next != null && !next.getComponent().getPackageName().equals(current.getPackageName())) {
                launched = next;
            } else if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(cls, next).setup().get();
            }
            StartApp.idle(200);
        }
        return current;
    }
}
