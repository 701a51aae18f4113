package cn.valnetia.gamemaster.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/**
 * A game download on a phone where the app may not install apps yet: the app asks first and opens the system's
 * unknown-sources setting; back in the app with the permission given, it asks for the restart the permission needs.
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownSourcesTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void allowedInSettingsAsksForRestart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        StartApp.startServer(new File("target/server-state-unknown-sources"));
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", GameDownloadTest.NATIVE_LISTS);
        StartApp.logIn("13800001006");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        GameDownloadTest.downloadFromGamesTab(main, "Pixel Maze");

        // the app asks for the permission before any download; the user goes on to the settings
        String title = main.getString(R.string.dialog_install_Permission_title);
        StartApp.waitUntil(() -> shown(title) != null);
        Dialog ask = shown(title);
        ask.findViewById(R.id.button_confirm).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // the system's part: the user allows it there and comes back to the app's screen
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        String restartTitle = main.getString(R.string.dialog_install_permission_restart_title);
        StartApp.waitUntil(() -> shown(restartTitle) != null);
        Dialog restart = shown(restartTitle);
        assertTrue(restart.isShowing());
    }

    /** The dialog on screen that shows the text; null if none. */
    private static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && HomeGameListTest.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }
}
