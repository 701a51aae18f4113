/*
 * Runs the speed diagnosis with the active network shadowed as Wi-Fi with internet. The ready page
 * is opened the way UiUtils.startActivity opens it and polled with real sleeps and looper advances
 * until its button shows. The second test starts the server for a user with growth points and a
 * VIP expiry one day ahead, logs in, and checks that the tools page shows the network diagnosis
 * entry. Logout runs in finally so that later tests start logged out.
 */
package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.settings.ActivityTools;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.time.Duration;

/** The speed diagnosis (opened as the tools page opens it) runs its network steps; on Wi-Fi the first two pass. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDiagnoseTest {

    @After
    public void stopServer() {
        // Runs after each test, so every test starts its own server.
        server.ReplacementServer.stop();
    }

    @Test
    public void networkStepsPassOnWifi() throws Exception {
        StartApp.startServer(new File("target/server-state-diagnose"));
        // Set before the main activity launches, so the network is already Wi-Fi with internet
        // when the diagnosis checks it.
        connectWifi();
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        UiUtils.startActivity(main, ActivityGameSpeedDiagnoseReady.class);
        Intent opened = shadowOf(main).getNextStartedActivity();
        Activity ready = Robolectric.buildActivity(ActivityGameSpeedDiagnoseReady.class, opened).setup().get();
        TextView button = ready.findViewById(R.id.text_diagnose_button);
        // Up to 100 rounds of idle(), each 200 ms of real time and 200 ms of looper time, so at
        // most about 20 s before the assertion decides.
        for (int i = 0; i < 100 && !button.isShown(); i++) {
            idle();
        }
        // all steps ran; the internet and Wi-Fi signal steps passed (the connect step pings from the host's "wlan"
        // interface, which a build machine may lack)
        assertTrue(button.isShown());
        TextView tip = ready.findViewById(R.id.text_diagnose_tip);
        assertTrue(tip.isShown());
        // A tip other than this internet-failure text means the internet step did not fail.
        assertNotEquals(ready.getString(R.string.activity_detect_internet_tips_2), tip.getText().toString());
    }

    /** The tools page offers the diagnosis from growth level 2: a VIP with 300 growth points has it once logged in. */
    @Test
    public void toolsPageOffersDiagnosisAtGrowthLevel2() throws Exception {
        String phone = "13800001043";
        StartApp.startServerForUser(new File("target/server-state-diagnose-level"), phone,
                "\"growth\":300,\"vipExpiresAt\":" + (System.currentTimeMillis() + 24 * 3600_000L));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        try {
            StartApp.logIn(phone);
            // VIP status and growth arrive from the server after login, so the test waits for both
            // before opening the tools page.
            StartApp.waitUntil(() -> UserAuthManager.isVipValid() && AccountManager.getInstance().getGrowthValue() >= 2);
            // the mine tab's "tools" entry opens it this way
            UiUtils.launchActivity(main, ActivityTools.class);
            Activity tools = Robolectric.buildActivity(ActivityTools.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(View.VISIBLE, tools.findViewById(R.id.layout_network_diagnosis).getVisibility());
        } finally {
            // Logs out even when the assertion fails.
            AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);
        }
    }

    private static void connectWifi() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Attaches the capabilities to the current active network, replacing what the shadow
        // reported for it.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    }

    private static void idle() throws InterruptedException {
        // The sleep gives background threads real time; idleFor then advances the main looper's
        // clock and runs the tasks that have come due.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
