package cn.valnetia.gamemaster.translate;

import static cn.valnetia.gamemaster.gametools.ToolsHost.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.translate.ui.FloatTranslateView;
import cn.valnetia.gamemaster.translate.util.TranslateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * Capture accepted, but the screen projection never comes up (the system does not run the projection service): a
 * tap on the floating button starts a round that waits for the projection, and the round ends as failed after its
 * 15 s instead of asking for shots for ever.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateNoProjectionTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void roundWithoutProjectionEnds() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        waitFor(() -> main.findViewById(R.id.rv_game_tools) != null
                && ((RecyclerView) main.findViewById(R.id.rv_game_tools)).getAdapter().getItemCount() == 7);
        ((RecyclerView) main.findViewById(R.id.rv_game_tools)).getChildAt(2).findViewById(R.id.tool_item).performClick();
        Activity page = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityToolSecondary.class.getName());
        page.findViewById(R.id.open_translate_button).performClick();
        ToolsHost.idle(200);
        Intent consent = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(consent, Activity.RESULT_OK, new Intent());
        waitFor(() -> ToolsHost.floating(FloatTranslateView.class).size() == 1);

        shadowOf(main.getSystemService(UsageStatsManager.class)).addEvent("com.example.fantasyquest",
                System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        ToolsHost.tap(ToolsHost.floating(FloatTranslateView.class).get(0));
        waitFor(TranslateUtils::isTranslating);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(TranslateUtils.isTranslating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(TranslateUtils.isTranslating());
    }
}
