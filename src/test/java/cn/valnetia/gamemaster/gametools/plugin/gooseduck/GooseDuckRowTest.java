package cn.valnetia.gamemaster.gametools.plugin.gooseduck;

import android.app.Activity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;

import com.dalvolin.common.data.Constants;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the game installed, the home list's row of the game offers the goose-duck role marker: the game is in the
 * shipped catalogue that the engine matches the installed apps against.
 */
@RunWith(RobolectricTestRunner.class)
public class GooseDuckRowTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void homeRowOffersTheMarkerForTheInstalledGame() throws Exception {
        StartApp.startServer(new File("target/server-state-test"));
        StartApp.installApp(Constants.GOOSE_DUCK_PACKAGE, "Goose Goose Duck");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        StartApp.waitForShown(main.findViewById(R.id.rv_game_list), R.id.layout_goose_duck_plugin);
    }
}
