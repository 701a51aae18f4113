package cn.valnetia.gamemaster.translate;

import static cn.valnetia.gamemaster.gametools.ToolsHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Process;

import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.translate.state.TranslateFlowController;
import cn.valnetia.gamemaster.translate.ui.FloatTranslateView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * The tool row's screen-translation page for a logged-in user with the overlay and usage access: switching
 * translation on and accepting the screen capture floats the translate button.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateFloatTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void switchOnFloatsTranslateButton() throws Exception {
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
        // The system's capture consent, accepted.
        Intent consent = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(consent, Activity.RESULT_OK, new Intent());
        waitFor(() -> ToolsHost.floating(FloatTranslateView.class).size() == 1);
        assertTrue(TranslateFlowController.getInstance().isEnabled());
    }
}
