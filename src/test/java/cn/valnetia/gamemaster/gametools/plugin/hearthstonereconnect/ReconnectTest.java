package cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect;

import static cn.valnetia.gamemaster.gametools.ToolsHost.floating;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.ui.gamedetails.HearthStoneReconnectView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The card-game reconnect button switched on from the game's tool card by a VIP user floats over the game with
 * its uses left; a tap outside a battlegrounds match cuts nothing and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void switchOnFloatsTheUnplugButton() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        ShadowSettings.setCanDrawOverlays(true);
        DisplayGame game = new Gson().fromJson("{\"gameId\":\"hs\",\"toolConfig\":{\"hearthstoneDisconnect\":"
                + "{\"isEnabled\":true,\"title\":\"Reconnect\",\"description\":\"Skip the animation\"}}}", DisplayGame.class);
        HearthStoneReconnectView entry = new HearthStoneReconnectView(main);
        entry.setActivity(main);
        entry.bindData(game, "game_detail");
        TextView switchButton = entry.findViewById(R.id.hearthstone_reconnect_switch_btn);
        // The first tap shows the tutorial, the second switches the tool on.
        switchButton.performClick();
        ToolsHost.idle(200);
        switchButton.performClick();
        ToolsHost.waitFor(() -> floating(FloatHSReconnectView.class).size() == 1);
        FloatHSReconnectView button = floating(FloatHSReconnectView.class).get(0);
        assertEquals(main.getString(R.string.reconnect_counts, 9),
                ((TextView) button.findViewById(R.id.reconnect_counts)).getText().toString());

        ToolsHost.tap(button);
        assertEquals(main.getString(R.string.reconnect_failed_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(9, ReconnectState.getReconnectCount());
    }
}
