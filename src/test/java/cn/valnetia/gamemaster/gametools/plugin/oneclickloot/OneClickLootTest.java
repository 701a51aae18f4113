package cn.valnetia.gamemaster.gametools.plugin.oneclickloot;

import static cn.valnetia.gamemaster.gametools.ToolsHost.floating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview.FloatLootOperationPanelView;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview.FloatLootPanelSmallView;
import cn.valnetia.gamemaster.service.GamemasterClickAccessibilityService;
import cn.valnetia.gamemaster.ui.gamedetails.LootEntryView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * One-click loot switched on from the game's tool card by a VIP user whose tap service is on: its small panel
 * floats; a tap on it in the game (landscape) opens the operation panel in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickLootTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void smallPanelOpensOperationPanel() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        ShadowSettings.setCanDrawOverlays(true);
        // The user turned the app's tap service on in the accessibility settings.
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                main.getPackageName() + "/" + GamemasterClickAccessibilityService.class.getName());
        DisplayGame game = new Gson().fromJson("{\"gameId\":\"loot\",\"toolConfig\":{\"qucikGrabBag\":"
                + "{\"isEnabled\":true,\"title\":\"Loot\",\"description\":\"Tap the chests\"}}}", DisplayGame.class);
        LootEntryView entry = new LootEntryView(main);
        entry.setActivity(main);
        entry.bindData(game, "game_detail");
        // The first tap shows the tutorial, the second switches the tool on.
        entry.findViewById(cn.valnetia.gamemaster.R.id.grab_switch_btn).performClick();
        ToolsHost.idle(200);
        entry.findViewById(cn.valnetia.gamemaster.R.id.grab_switch_btn).performClick();
        ToolsHost.waitFor(() -> floating(FloatLootPanelSmallView.class).size() == 1);

        RuntimeEnvironment.setQualifiers("+land");
        ToolsHost.tap(floating(FloatLootPanelSmallView.class).get(0));
        assertEquals(1, floating(FloatLootOperationPanelView.class).size());
        assertTrue(floating(FloatLootPanelSmallView.class).isEmpty());
    }
}
