/*
 * Drives the RAM clean from the tools page. The clean screen scans, and its button opens the RAM
 * page with the scanned amount; that page runs and finishes, and its result is handed back by
 * hand. The clean screen must then show the good status with the button disabled. A clean screen
 * opened again right after must show the same without a second clean. Each clean screen is reached
 * through openClean.
 */
package cn.valnetia.gamemaster.ui.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.settings.ActivityTools;
import cn.valnetia.gamemaster.ui.ActivityClean;
import cn.valnetia.gamemaster.ui.ActivityCleanRam;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * The clean screen's RAM speed-up: the RAM page counts the scanned amount down and closes; the clean screen then shows
 * the RAM as good, and so does a clean screen opened again within ten minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanRamTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void ramCleanShowsGoodUntilTenMinutesPass() throws Exception {
        StartApp.startServer(new File("target/server-state-clean-ram"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        Activity clean = openClean(main);
        // never cleaned: the scan finds several hundred MB to free
        StartApp.waitUntil(() -> clean.findViewById(R.id.btn_clean_ram).isEnabled());
        String found = ((TextView) clean.findViewById(R.id.clean_ram_text)).getText().toString();
        // The scanned amount is three or four digits followed by M, for example 512M; the number
        // alone is later compared with the extra handed to the RAM page.
        assertTrue(found, found.matches("\\d{3,4}M"));

        clean.findViewById(R.id.btn_clean_ram).performClick();
        ShadowActivity.IntentForResult forRam = shadowOf(clean).getNextStartedActivityForResult();
        assertEquals(ActivityCleanRam.class.getName(), forRam.intent.getComponent().getClassName());
        assertEquals(Integer.parseInt(found.replace("M", "")), forRam.intent.getIntExtra("memoryCleanNum", 0));
        // Empties the recorded started activities so an intent left from the clean step is not
        // picked up by a later getNextStartedActivity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity ram = StartApp.launch(forRam.intent, ActivityCleanRam.class.getName());
        // the system's part: the page's window gets the focus, which starts its animation
        ram.onWindowFocusChanged(true);
        StartApp.waitUntil(ram::isFinishing);
        // The finished page's result is not delivered to the clean screen on its own here, so it
        // is passed by hand with RESULT_CANCELED as the code.
        shadowOf(clean).receiveResult(forRam.intent, Activity.RESULT_CANCELED, null);
        String good = clean.getString(R.string.activity_clean_status_good);
        assertEquals(good, ((TextView) clean.findViewById(R.id.clean_ram_text)).getText().toString());
        assertFalse(clean.findViewById(R.id.btn_clean_ram).isEnabled());
        clean.finish();

        // opened again at once: nothing to free yet
        Activity again = openClean(main);
        // Idles for five seconds so any scan the new screen starts has time to update the text
        // before it is checked.
        StartApp.idle(5000);
        assertEquals(good, ((TextView) again.findViewById(R.id.clean_ram_text)).getText().toString());
        assertFalse(again.findViewById(R.id.btn_clean_ram).isEnabled());
    }

    /**
     * Opens the clean screen the way the user does: main starts the tools page, whose clean memory
     * entry starts the clean screen. The tools page is finished before the clean screen is
     * launched from the captured intent.
     */
    private static Activity openClean(Activity main) throws Exception {
        UiUtils.launchActivity(main, ActivityTools.class);
        Activity tools = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityTools.class.getName());
        tools.findViewById(R.id.layout_clean_memory).performClick();
        Intent open = shadowOf(tools).getNextStartedActivity();
        tools.finish();
        return StartApp.launch(open, ActivityClean.class.getName());
    }
}
