/*
 * Checks that on a phone whose manufacturer is Meizu, tapping the first space game's state area
 * shows a MeizuGuideDialog with the configured text and starts no activity. Each test reuses
 * SpaceTest.setUpPhone for the memory, installed app and replacement server, and the server is
 * stopped afterwards.
 */
package cn.valnetia.gamemaster.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.space.view.MeizuGuideDialog;

import com.pelrevik.sandbox.SandboxCore;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The space tab on a Meizu phone: the hint the sundry config gives comes before accelerating a space game. */
@RunWith(RobolectricTestRunner.class)
public class MeizuHintTest {

    @Before
    public void startServer() throws Exception {
        SpaceTest.setUpPhone();
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void onAMeizuPhoneAcceleratingASpaceGameShowsTheMeizuHint() throws Exception {
        // The manufacturer is set before the app is started, so every check the app makes sees
        // Meizu.
        ShadowBuild.setManufacturer("Meizu");
        // Installing the stub game into the sandbox gives the space tab a game for its first item.
        SandboxCore.get().installPackageAsUser(new File("stubs/server/data/files/deepdive.apk"), 0);
        Activity main = StartApp.logInToMain("13800000035");
        SpaceTest.openSpaceTab(main);
        SpaceTest.firstItem(main.findViewById(R.id.space_game_list)).findViewById(R.id.space_state_container).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof MeizuGuideDialog);
        assertEquals("On a Meizu phone allow the space to run in the background",
                ((TextView) hint.findViewById(R.id.space_guide_dialog_content)).getText().toString());
        // the hint ends the tap: no details page
        StartApp.idle(500);
        // getNextStartedActivity returns null when nothing was started, even after the 500 ms
        // wait.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
