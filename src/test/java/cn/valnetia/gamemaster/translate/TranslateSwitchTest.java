package cn.valnetia.gamemaster.translate;

import static cn.valnetia.gamemaster.gametools.ToolsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.translate.state.TranslateFlowController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tool row's screen-translation page: a logged-out user who switches translation on is sent to the login page,
 * and translation stays off. The mini-games page, opened by a logged-out user, sends them to the login page too.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateSwitchTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        Activity main = ToolsHost.startToHome();
        waitFor(() -> main.findViewById(R.id.rv_game_tools) != null
                && ((RecyclerView) main.findViewById(R.id.rv_game_tools)).getAdapter().getItemCount() == 7);
        ((RecyclerView) main.findViewById(R.id.rv_game_tools)).getChildAt(2).findViewById(R.id.tool_item).performClick();
        Activity page = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityToolSecondary.class.getName());

        page.findViewById(R.id.open_translate_button).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("cn.valnetia.gamemaster.ui.ActivityUserAccount", next.getComponent().getClassName());
        assertFalse(TranslateFlowController.getInstance().isEnabled());
    }

    @Test
    public void loggedOutUserOpeningMiniGamesIsSentToLogin() throws Exception {
        Activity main = ToolsHost.startToHome();
        // an entrance that asks no login opens the page; as on a phone, the home page pauses before the page is created
        ActivityToolSecondary.start(main, "little_game_center", null);
        Intent open = shadowOf(main).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Activity page = Robolectric.buildActivity(ActivityToolSecondary.class, open).setup().get();

        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("cn.valnetia.gamemaster.ui.ActivityUserAccount", next == null ? null : next.getComponent().getClassName());
    }
}
