package cn.valnetia.gamemaster.gametools.plugin.gamemessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfigRequest;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quick-message tool on its game's home row: the first "open" shows the tool's tutorial page first. */
@RunWith(RobolectricTestRunner.class)
public class QuickMessageRowTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void firstOpenShowsTutorial() throws Exception {
        // the game is on the phone, so its row is on the home list
        StartApp.installApp("com.example.starracer", "Star Racer");
        Activity main = ToolsHost.startToHomeAsVip();
        ToolsHost.waitFor(() -> GameMessageConfigRequest.findCachedConfig("1001") != null);
        // the user pulls the home list, which shows the game's row with its quick-message tool
        ((SmartDalvolinRefreshLayout) main.findViewById(R.id.swipeRefresher)).autoRefresh();
        StartApp.waitForShown(main.findViewById(R.id.rv_game_list), R.id.tv_game_plugin_open_btn).performClick();
        assertEquals(ActivityWeb.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
