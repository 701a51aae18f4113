package cn.valnetia.gamemaster.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.service.ShadowVpnBuilder;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;

import com.pelrevik.sandbox.SandboxCore;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/** The space tab: a game installed in the space gets the space plugin it needs, then is accelerated and launched in the space. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class SpaceLaunchTest {

    @Before
    public void startServer() throws Exception {
        SpaceTest.setUpPhone();
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void installedSpaceGameGetsItsPluginThenIsAcceleratedAndLaunched() throws Exception {
        SandboxCore.get().installPackageAsUser(new File("stubs/server/data/files/deepdive.apk"), 0);
        Activity main = StartApp.logInToMain("13800000032");
        SpaceTest.openSpaceTab(main);
        View installed = SpaceTest.firstItem(main.findViewById(R.id.space_game_list));
        assertEquals(main.getString(R.string.action_button_acc), ((TextView) installed.findViewById(R.id.space_state_tv)).getText().toString());
        installed.findViewById(R.id.space_state_container).performClick();

        // the space lacks the plugin the server lists: download it first
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.space_game_accel_download_plugin_remind_dialog_content),
                ((TextView) remind.findViewById(R.id.main_content)).getText().toString());
        remind.findViewById(R.id.button_confirm).performClick();
        // back on the space tab it is downloaded and installed into the space
        assertEquals(SpaceTest.MAIN, shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        SpaceTest.openSpaceTab(main);
        StartApp.waitUntil(() -> SandboxCore.get().isInstalled("com.google.android.gms", 0));

        // now past the accel checks the game's details page opens to accelerate it in the space
        SpaceTest.firstItem(main.findViewById(R.id.space_game_list)).findViewById(R.id.space_state_container).performClick();
        StartApp.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGameDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1003", details.getStringExtra(ActivityGameDetails.EXTRA_GAME_UID));
        assertTrue(details.getBooleanExtra(ActivityGameDetails.EXTRA_START_ACCEL, false));

        // the details page accelerates it on its own; once done, "launch" starts it in the space engine
        Activity page = Robolectric.buildActivity(ActivityGameDetails.class, details).setup().get();
        // the VPN consent: allowed
        Intent[] consent = new Intent[1];
        StartApp.waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) {
                consent[0] = next.intent;
            }
            return consent[0] != null;
        });
        shadowOf(page).receiveResult(consent[0], Activity.RESULT_OK, null);
        StartApp.waitUntil(() -> page.findViewById(R.id.group_accel_success).isShown());
        assertTrue(VpnPermissionHelper.isVpnRunning());
        page.findViewById(R.id.button_launch_game).performClick();
        assertEquals(List.of("com.example.deepdive"), SandboxCore.get().getLaunchRequests());
    }
}
