package cn.valnetia.gamemaster.translate;

import static cn.valnetia.gamemaster.gametools.ToolsHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.translate.screenrecord.MediaProjectionService;
import cn.valnetia.gamemaster.translate.state.TranslateFlowController;
import cn.valnetia.gamemaster.translate.ui.FloatTranslateView;
import cn.valnetia.gamemaster.translate.ui.TranslateFullScreenFloatView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

/**
 * The tool row's screen-translation page for a logged-in user with the overlay and usage access: switching
 * translation on and accepting the screen capture floats the translate button; over another app, a tap on it
 * captures the screen once the projection is up, sends it to the server and shows the server's translations over
 * the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenCaptureDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslateFloatTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void switchOnFloatsButtonThatTranslatesTheScreen() throws Exception {
        // The system's capture consent, accepted.
        Activity page = switchOnOverAnotherApp(ScreenCaptureDevice.consent());
        assertTrue(TranslateFlowController.getInstance().isEnabled());
        // the whole button shows in the floating window the app gives it
        FloatTranslateView ball = ToolsHost.floating(FloatTranslateView.class).get(0);
        ball.measure(View.MeasureSpec.makeMeasureSpec(ball.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ball.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        ball.layout(0, 0, ball.getMeasuredWidth(), ball.getMeasuredHeight());
        View button = ball.findViewById(R.id.translate_img);
        assertTrue(button.isShown() && button.getRight() <= ball.getWidth() && button.getBottom() <= ball.getHeight());

        // The user taps the floating button over the other app, before the system has run the projection service
        // the app started; the round waits for the projection.
        ToolsHost.tap(ToolsHost.floating(FloatTranslateView.class).get(0));
        ToolsHost.idle(500);
        Intent service;
        do {
            service = shadowOf(page.getApplication()).getNextStartedService();
        } while (!MediaProjectionService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(MediaProjectionService.class, service).create().startCommand(0, 1);

        waitFor(() -> ToolsHost.floating(TranslateFullScreenFloatView.class).size() == 1);
        ViewGroup shown = ToolsHost.floating(TranslateFullScreenFloatView.class).get(0)
                .findViewById(R.id.layout_translate_result);
        assertTrue(shown.getChildCount() > 0);
        assertTrue(Arrays.asList("开始游戏", "设置", "继续", "返回", "商店", "任务", "背包", "确定")
                .contains(((TextView) shown.getChildAt(0)).getText().toString()));
    }

    /**
     * From the start as a VIP user with overlay and usage access: the tools row's translate page, translation switched
     * on and the system's capture consent given with this result; the button floats, and another app comes to the
     * front. Returns the translate page.
     */
    static Activity switchOnOverAnotherApp(Intent consentResult) throws Exception {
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
        shadowOf(page).receiveResult(consent, Activity.RESULT_OK, consentResult);
        waitFor(() -> ToolsHost.floating(FloatTranslateView.class).size() == 1);
        shadowOf(main.getSystemService(UsageStatsManager.class)).addEvent("com.example.fantasyquest",
                System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        return page;
    }
}
