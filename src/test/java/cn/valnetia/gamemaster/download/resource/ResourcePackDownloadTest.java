package cn.valnetia.gamemaster.download.resource;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.download.PacksHost;
import cn.valnetia.gamemaster.service.ShadowVpnBuilder;
import cn.valnetia.gamemaster.ui.accel.AccelerateGameTest;

/**
 * A game's resource pack from the home list while the game is accelerated: the row's update button, the
 * launch-the-game-first prompt, the link choice (dual link on Wi-Fi alone falls back to one link), the zip from the
 * server unzipped and copied into the game's Android/data dir, the row then showing the update as done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class ResourcePackDownloadTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void packIsDownloadedUnzippedAndCopiedIntoTheGameDir() throws Exception {
        Activity main = PacksHost.start("target/server-state-res-pack", "13800001201", false);
        AccelerateGameTest.accelerate(main);
        View list = main.findViewById(R.id.rv_game_list);
        View update = StartApp.waitForShown(list, R.id.res_download_btn);

        update.performClick();
        // the first time the app asks to start the game once first; the user goes on without
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        update.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.double_link_bg).performClick();
        // Wi-Fi alone carries no second link: the download goes on one link, kept as the game's mode
        assertEquals(ResourceDownloadConfig.MODE_SINGLE_LINK, ResourceDownloadConfig.getMode(PacksHost.GAME));

        java.io.File copied = PacksHost.gameDataFile("files/levels/level2.dat");
        StartApp.waitUntil(copied::isFile);
        assertEquals("Castle Guard level pack 2\n", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
        StartApp.waitForShown(list, R.id.res_update_successful);
    }
}
