package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import static cn.valnetia.gamemaster.gametools.ToolsHost.floating;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GuideLineBean;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * MOBA guide lines switched on from the game's tool card by a VIP user: the ball floats; a tap on it during the
 * game (landscape, the game in front) opens the hero panel with the default lines, and picking a hero draws them.
 */
@RunWith(RobolectricTestRunner.class)
public class MobaGuideLineTest {

    private static final String GAME = "com.tencent.tmgp.sgame";

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void ballOpensHeroPanelThatDrawsLines() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        ShadowSettings.setCanDrawOverlays(true);
        // The user granted usage access; the game is in front.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main.getSystemService(UsageStatsManager.class)).addEvent(GAME, System.currentTimeMillis() - 1000,
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        DisplayGame game = new Gson().fromJson("{\"gameId\":\"moba\",\"toolConfig\":{\"mobaAuxiliaryLine\":"
                + "{\"isEnabled\":true,\"title\":\"Guide lines\",\"description\":\"Skill ranges\"}}}", DisplayGame.class);
        MobaGuideEntryView entry = new MobaGuideEntryView(main);
        entry.setActivity(main);
        entry.bindData(game, "game_detail");
        // The first tap shows the tutorial, the second switches the tool on.
        entry.findViewById(R.id.moba_guide_switch_btn).performClick();
        ToolsHost.idle(200);
        entry.findViewById(R.id.moba_guide_switch_btn).performClick();
        ToolsHost.waitFor(() -> floating(FloatMobaBallView.class).size() == 1);

        RuntimeEnvironment.setQualifiers("+land");
        ToolsHost.tap(floating(FloatMobaBallView.class).get(0));
        ToolsHost.waitFor(() -> floating(FloatMobaActionView.class).size() == 1);
        ViewGroup heroes = floating(FloatMobaActionView.class).get(0).findViewById(R.id.moba_action_hero_list);
        assertEquals("通用", ((TextView) heroes.getChildAt(0)).getText().toString());
        heroes.getChildAt(0).performClick();
        assertEquals(1, floating(FloatGuideLineShowView.class).size());
    }

    /** Lines drawn again, as for another hero, replace the earlier ones instead of stacking over them. */
    @Test
    public void redrawnLinesReplaceTheEarlierOnes() {
        FloatGuideLineShowView view = new FloatGuideLineShowView(RuntimeEnvironment.getApplication());
        view.showGuides(new ArrayList<>(Arrays.asList(new GuideLineBean(0.3f, 0.2f, 0.5f, 0.1f, 0.1f))), 1);
        view.showGuides(new ArrayList<>(Arrays.asList(new GuideLineBean(0.4f, 0.3f, 0.6f, 0.2f, 0.2f))), 1);
        int drawn = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof GuideLineShowView) {
                drawn++;
            }
        }
        assertEquals(1, drawn);
    }
}
