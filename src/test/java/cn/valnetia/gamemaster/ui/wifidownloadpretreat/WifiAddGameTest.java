package cn.valnetia.gamemaster.ui.wifidownloadpretreat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/**
 * Wi-Fi auto download without the storage permission: when the app starts on Wi-Fi, the reserved game is only added
 * to the home list; nothing is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAddGameTest {

    @After
    public void stop() {
        StartApp.logOutAndStop();
    }

    @Test
    public void reservedGameIsAddedToHomeWithoutStoragePermission() throws Exception {
        // the user reserved Pixel Maze (uid 1004), which is out now, and starts the app on Wi-Fi
        StartApp.startServerForUser(new File("target/server-state-wifiaddgame"), "13800001032", "\"gameSubscribes\":[\"1004\"]");
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", "{\"android_download_control\": \"1\", "
                + "\"subscribe_game_download_channel\": \"g_gray\"}");
        Activity main = StartApp.logInToMain("13800001032");
        View home = main.findViewById(R.id.rv_game_list);
        String shown = HomeGameListTest.waitForText(home, "Pixel Maze");
        assertTrue(shown, shown.contains("Pixel Maze"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || dialog.findViewById(R.id.download_btn) == null);
    }
}
