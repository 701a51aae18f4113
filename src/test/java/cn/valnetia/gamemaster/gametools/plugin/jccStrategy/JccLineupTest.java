package cn.valnetia.gamemaster.gametools.plugin.jccStrategy;

import static cn.valnetia.gamemaster.gametools.ToolsHost.floating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.activity.ActivityJccRecommendLineup;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview.FloatJccBallView;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider.MediaProjectionService;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The auto-chess lineup recommender from its game card by a VIP user: the card opens the season's lineup page;
 * its start button, once the user goes on without accelerating and accepts the screen capture, hands the
 * capture to the recommender's projection service and floats the recommender's ball.
 */
@RunWith(RobolectricTestRunner.class)
public class JccLineupTest {

    @After
    public void stop() {
        JccStateController.getInstance().stop();
        server.ReplacementServer.stop();
    }

    @Test
    public void startFloatsRecommenderBall() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        ShadowSettings.setCanDrawOverlays(true);
        DisplayGame game = new Gson().fromJson("{\"gameId\":\"jcc\",\"toolConfig\":{\"jccStrategy\":"
                + "{\"isEnabled\":true,\"title\":\"Lineups\",\"description\":\"Season lineups\"}}}", DisplayGame.class);
        JccStrategyEntranceView entry = new JccStrategyEntranceView(main);
        entry.setActivity(main);
        entry.bindData(game, "game_list");
        entry.findViewById(R.id.jcc_switch_btn).performClick();
        ToolsHost.idle(200);
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity page = StartApp.launch(next, ActivityJccRecommendLineup.class.getName());
        // the server's season and its lineups show, not the empty page over the switch
        ToolsHost.waitFor(() -> !page.findViewById(R.id.layout_empty).isShown()
                && page.findViewById(R.id.switch_btn).isShown());

        page.findViewById(R.id.switch_btn).performClick();
        ToolsHost.idle(200);
        // No game is accelerated: the hint offers to accelerate first; the user goes on.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.find(hint.getWindow().getDecorView(), android.widget.TextView.class,
                page.getString(R.string.jcc_accel_hint_message)).isShown());
        hint.findViewById(R.id.jcc_accel_hint_know).performClick();
        ToolsHost.idle(200);
        // The app says what the system is about to ask; then the system's capture consent, accepted, comes back
        // to the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent consent = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(consent, Activity.RESULT_OK, new Intent());
        // The system starts the projection service the recommender asked for.
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !MediaProjectionService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(MediaProjectionService.class, service).create().startCommand(0, 1);
        ToolsHost.waitFor(() -> floating(FloatJccBallView.class).size() == 1);
        assertEquals(page.getString(R.string.jcc_recommend_lineup_close_text), ((android.widget.TextView) page.findViewById(R.id.switch_btn)).getText().toString());
    }
}
