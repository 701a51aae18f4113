package cn.valnetia.gamemaster.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings go through the real SharedPreferences file "settings" that AppSettings and ConfigManager share: what one
 * writes, a new instance of either (as after a restart) reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRestartTest {

    @Test
    public void settingsSurviveARestartInBothClasses() {
        Application app = RuntimeEnvironment.getApplication();
        // As the password login page, the accel progress and the accel mode page set them.
        AppSettings.getInstance().setLoginWay("password");
        AppSettings.getInstance().setAccelerateQuantity(3, 20261216);
        ConfigManager.getInstance().setAccelModeUserLastSelected(2);

        // The app starts anew: both holders are built again and read the stored values.
        AppSettings.resetInstance();
        ConfigManager.initialize(app, null);

        assertEquals("password", app.getSharedPreferences(AppSettings.SETTINGS_NAME, Context.MODE_PRIVATE)
                .getString("key_login_way", null));
        assertEquals("password", AppSettings.getInstance().getLoginWay());
        assertEquals("password", ConfigManager.getInstance().getLoginWay());
        assertEquals(3, AppSettings.getInstance().getAccelerateQuantity().max);
        assertEquals(20261216, ConfigManager.getInstance().getAccelerateQuantity().day);
        assertEquals(2, ConfigManager.getInstance().getAccelModeUserLastSelected());
    }

    @Test
    public void gameDownloadFailureSurvivesARestart() {
        Application app = RuntimeEnvironment.getApplication();
        // the holder left by the test before belongs to that test's app
        AppSettings.resetInstance();
        // As a failed game download records it, for the games tab to tell once it shows.
        AppSettings.getInstance().setHasGameDownloadFailed(true);

        AppSettings.resetInstance();
        ConfigManager.initialize(app, null);

        assertTrue(AppSettings.getInstance().hasGameDownloadFailed());
        assertTrue(ConfigManager.getInstance().isHasGameDownloadFailed());
    }

    @Test
    public void gameRecordsOfThreeHundredGamesSurviveARestart() {
        FileEntry file = FileEntries.wrap(new File(RuntimeEnvironment.getApplication().getFilesDir(), "game-records"));
        GameRecordList records = new GameRecordList(file);
        for (int i = 0; i < 300; i++) {
            records.addOrUpdate("com.example.game" + i, null, false, i, false);
        }
        records.save();

        // The app starts anew: the list is read back, the game added last in front.
        assertEquals("com.example.game299", new GameRecordList(file).get(0).packageName);
    }
}
