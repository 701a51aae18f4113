/*
 * Opens the accel mode screen from the main activity as the mine tab does, builds it with
 * Robolectric from the captured intent, and clicks the stable line. The first test runs logged out
 * against a server with no user, so the click raises a login guide and the mode stays ordinary.
 * The second seeds a user whose VIP ends a day ahead, logs in after launch and waits for the VIP
 * state before opening the screen, so stable is taken. The after method stops the server; the
 * second test also logs out.
 */
package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.valnetia.gamemaster.GlobalDefines;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The accel mode screen (opened as the mine tab opens it): ordinary is in use; stable asks a logged-out user to log in
 * first, and a VIP who logged in after the start gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccelModeTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void paidModeAsksForLoginAndOrdinaryStays() throws Exception {
        StartApp.startServer(new File("target/server-state-accel-mode"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        // the mine tab's "accel mode" entry opens it this way
        UiUtils.launchActivity(main, ActivityAccelMode.class);
        // Under Robolectric the start is only recorded, so the intent is taken from the shadow and
        // the screen built and brought up by setup().
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAccelMode.class.getName(), opened.getComponent().getClassName());
        Activity mode = Robolectric.buildActivity(ActivityAccelMode.class, opened).setup().get();
        TextView ordinaryUse = mode.findViewById(R.id.text_use_ordinary);
        // Before any choice the ordinary row carries the "used" label, marking it as the current
        // mode.
        assertEquals(mode.getString(R.string.text_mode_used), ordinaryUse.getText().toString());

        mode.findViewById(R.id.line_stable).performClick();
        // The click's effects may finish on another thread and return through the main looper, so
        // both are given time.
        idle();
        Dialog loginGuide = ShadowDialog.getLatestDialog();
        assertTrue(loginGuide != null && loginGuide.isShowing());
        // The login guard stops the switch, so the stored mode is still ordinary's ordinal.
        assertEquals(GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY.ordinal(), ActivityAccelMode.getAccelMode());
        assertEquals(mode.getString(R.string.text_mode_use),
                ((TextView) mode.findViewById(R.id.text_use_stable)).getText().toString());
    }

    /** The home tab's start identifies (Identify), so the paid modes are open to a logged-in user. */
    @Test
    public void vipChoosesStableMode() throws Exception {
        String phone = "13800001041";
        // The expiry is epoch milliseconds one day ahead: 24 * 3,600,000 = 86,400,000 ms after
        // now.
        StartApp.startServerForUser(new File("target/server-state-accel-mode-vip"), phone,
                "\"vipExpiresAt\":" + (System.currentTimeMillis() + 24 * 3600_000L));
        try {
            Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
            StartApp.logIn(phone);
            // Opening the screen only after the VIP state holds keeps the stable click from racing
            // the login's VIP lookup.
            StartApp.waitUntil(UserAuthManager::isVipValid);
            UiUtils.launchActivity(main, ActivityAccelMode.class);
            Activity mode = Robolectric.buildActivity(ActivityAccelMode.class, shadowOf(main).getNextStartedActivity()).setup().get();
            mode.findViewById(R.id.line_stable).performClick();
            idle();
            assertEquals(GlobalDefines.AccelMode.ACCEL_MODE_STABLE.ordinal(), ActivityAccelMode.getAccelMode());
            assertEquals(mode.getString(R.string.text_mode_used),
                    ((TextView) mode.findViewById(R.id.text_use_stable)).getText().toString());
        } finally {
            // In finally so the logged-in account is dropped even when an assertion fails, and
            // later tests do not start logged in.
            AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);
        }
    }

    private static void idle() throws InterruptedException {
        // The real sleep lets background threads post their results; idleFor then advances the
        // main looper's clock 300 ms and runs what is due, which neither step does alone.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
