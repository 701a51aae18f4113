package cn.valnetia.gamemaster.download.chinesization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.download.PacksHost;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

/**
 * A VIP user's localisation pack from the home list: the row's localise button, the pack downloaded from the server
 * with its progress bar shown in the row, unzipped and copied (off the main thread) into the game's Android/data dir.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalisationPackDownloadTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void vipUserGetsThePackCopiedIntoTheGameDir() throws Exception {
        Activity main = PacksHost.start("target/server-state-cn-vip", "13900001202", true);
        StartApp.waitUntil(UserAuthManager::isVipValid);
        View list = main.findViewById(R.id.rv_game_list);
        StartApp.waitForShown(list, R.id.hanhua_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();

        // the app's work is let run one main-thread step at a time, so each state the row shows can be seen, until the
        // pack is unzipped (its step is posted before the copy starts); then the main thread is held: the copy runs off it
        View progress = list.findViewById(R.id.download_progress_view);
        File unzipped = new File(ChineseResDownloader.getTaskDir(PacksHost.GAME, null, 1), "files/lang/strings_zh.txt");
        File copied = PacksHost.gameDataFile("files/lang/strings_zh.txt");
        boolean progressShown = false;
        for (int i = 0; i < 3000 && !unzipped.exists(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
            progressShown |= progress.isShown();
        }
        for (int i = 0; i < 200 && copied.length() == 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(progressShown);
        assertTrue(copied.isFile());
        assertEquals("zh_CN=王城守卫\n", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
        StartApp.waitForShown(list, R.id.hanhua_successful);
    }
}
