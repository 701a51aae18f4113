/*
 * Drives one acceleration from the home list until today's session file holds a window of delay
 * samples, then stops it through the confirm dialog. Once the VPN is down and the record has moved
 * to the day file, the test renames that file to yesterday's date key. The effect, weekly and
 * single-game report pages then read it as an earlier day. A second test logs out and checks the
 * morrow report's simulated chart and VIP button. The open, text and read helpers build an
 * activity from an explicit intent, read a TextView, and read a file as UTF-8.
 */
package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.service.ShadowVpnBuilder;
import cn.valnetia.gamemaster.ui.accel.AccelerateGameTest;

import com.dalvolin.common.io.AppDirectories;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.vpn.VpnPermissionHelper;
import server.ReplacementServer;

/**
 * The reports of the days before: an acceleration runs a full window of delay samples and stops, its effect record
 * is stored for the day; the next day the effect report, the weekly report and the game's own report show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class AccelReportTest {

    @After
    public void stopServer() {
        // Runs after each test, so every test begins without a replacement server left running.
        ReplacementServer.stop();
    }

    @Test
    public void reportsShowTheStoppedAcceleration() throws Exception {
        // The returned activity is the game detail page whose stop button is clicked below; the
        // path is the server's state directory for this test.
        Activity detail = AccelerateGameTest.accelerateFromHomeList("target/server-state-accel-report-test");
        File dir = AppDirectories.getFilesFile("acc_effect_report_new");
        String today = AccelEffectManager.formatDateKey(System.currentTimeMillis());
        // While the session runs, its record is in "<date key>.tmp"; after the stop it is in the
        // file named by the key alone, so both names come from the same key.
        File sessionFile = new File(dir, today + ".tmp");
        // the engine measures a delay every 2 s: a window of 60 samples is stored with the session
        for (int i = 0; i < 300 && !read(sessionFile).contains("afterDelayArray"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertTrue(read(sessionFile).contains("afterDelayArray"));

        detail.findViewById(R.id.button_stop_acc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        // Waiting for the VPN to be down gives the engine time to end the session before the files
        // are checked.
        StartApp.waitUntil(() -> !VpnPermissionHelper.isVpnRunning());
        File dayFile = new File(dir, today);
        // Requires both that the day file holds the window and that the .tmp file is gone, so a
        // session that is only half moved does not pass.
        StartApp.waitUntil(() -> read(dayFile).contains("afterDelayArray") && !sessionFile.exists());

        // a day passes: today's records are yesterday's
        String yesterday = AccelEffectManager.formatDateKey(System.currentTimeMillis() - Duration.ofDays(1).toMillis());
        // renameTo returns false on failure, and the assertion then stops the test rather than
        // letting the reports read an empty day.
        assertTrue(dayFile.renameTo(new File(dir, yesterday)));
        // The day record's raw text, passed later as the single-game page's body.
        String records = read(new File(dir, yesterday));

        // the report the daily alarm's notification opens
        Activity effect = open(new Intent(RuntimeEnvironment.getApplication(), ActivityAccEffectReport.class));
        // The count assertions below run only after the content layout has turned visible.
        StartApp.waitUntil(() -> effect.findViewById(R.id.acc_effect_report_content_layout).getVisibility() == View.VISIBLE);
        // The expected text is built from the same string resource with 1, the one stopped
        // acceleration, so the check holds in any locale.
        assertEquals(effect.getString(R.string.text_acc_count, 1), text(effect, R.id.total_acc_count));
        assertEquals(View.VISIBLE, effect.findViewById(R.id.ordinary_layout).getVisibility());
        assertEquals(View.GONE, effect.findViewById(R.id.stable_layout).getVisibility());

        // "week" selects the weekly report in the shared ActivityAccReport; the second test passes
        // "morrow" to it.
        Activity week = open(new Intent(RuntimeEnvironment.getApplication(), ActivityAccReport.class)
                .putExtra("report_type", "week"));
        RecyclerView games = week.findViewById(R.id.acc_game_recycler_view);
        // The adapter is set asynchronously; one item stands for the one accelerated game.
        StartApp.waitUntil(() -> games.getAdapter() != null);
        assertEquals(1, games.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, week.findViewById(R.id.chart_view_layout).getVisibility());

        Activity game = open(new Intent(RuntimeEnvironment.getApplication(), ActivitySingleGameAccReport.class)
                .putExtra("report_body", records));
        StartApp.waitUntil(() -> text(game, R.id.game_name).length() > 0);
        // The name comes from the record passed in "report_body", which names the game accelerated
        // from the home list.
        assertEquals("星际赛车", text(game, R.id.game_name));
        assertEquals(View.VISIBLE, game.findViewById(R.id.chart_view_layout).getVisibility());
    }

    @Test
    public void dayReportAsksALoggedOutUserForVip() throws Exception {
        // With no user logged in, the morrow report shows the simulated chart view and a bottom
        // button whose text asks for VIP.
        AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);
        Activity morrow = open(new Intent(RuntimeEnvironment.getApplication(), ActivityAccReport.class)
                .putExtra("report_type", "morrow"));
        assertEquals(View.VISIBLE, morrow.findViewById(R.id.acc_report_chart_simulate_view).getVisibility());
        assertEquals(morrow.getString(R.string.text_bottom_red_get_vip), text(morrow, R.id.bottom_red_button));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist for findViewById.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String read(File file) {
        try {
            // A missing file reads as "", which lets the polling loops treat "not written yet" as
            // "not ready" instead of throwing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            // Wraps the checked IOException so that read can be called inside waitUntil lambdas.
            throw new AssertionError(e);
        }
    }
}
