/*
 * Switches the quick-message tool on for game "1001" once that game's phrase config is cached,
 * then follows the floating windows it shows. The flow goes from the widget through the two
 * tutorial widgets to the phrase list. Each step's window is looked up among the window manager's
 * views, so the taps must come in this order. The phrase list's RecyclerView is found by searching
 * the list widget's view tree, and its first phrase is tapped.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage;

import static cn.valnetia.gamemaster.gametools.ToolsHost.floating;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfigRequest;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.view.GameMessageListWidget;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.view.GameMessageTargetTutorialWidget;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.view.GameMessageTutorialWidget;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.view.GameMessageWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * The game quick-message tool switched on for a game as its home row does: the widget floats with the phrases the
 * portal serves for that game; after the one-time hint and marking the chat box, a tapped phrase is put on the
 * clipboard for the game's chat box.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickMessageTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void tappedPhraseGoesToClipboard() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        // Lets Settings.canDrawOverlays report true before the tool is switched on below.
        ShadowSettings.setCanDrawOverlays(true);
        // Without the cached config for "1001" there would be no phrases to list; waitFor fails
        // the test after 10 s.
        ToolsHost.waitFor(() -> GameMessageConfigRequest.findCachedConfig("1001") != null);
        GameMessageManager.getInstance().setToolEnabledForGame(main, true, "1001");
        assertEquals(1, floating(GameMessageWidget.class).size());

        floating(GameMessageWidget.class).get(0).performClick();
        // get(0) throws if the earlier tap did not bring up this tutorial, so a skipped step shows
        // up here.
        floating(GameMessageTutorialWidget.class).get(0).findViewById(R.id.game_message_button).performClick();
        floating(GameMessageTargetTutorialWidget.class).get(0).findViewById(R.id.game_message_button).performClick();
        GameMessageListWidget list = floating(GameMessageListWidget.class).get(0);
        // Gives the main looper and the app's threads 200 ms to fill the list before its count is
        // read.
        ToolsHost.idle(200);
        RecyclerView phrases = findRecycler(list);
        assertEquals(2, phrases.getAdapter().getItemCount());
        phrases.getChildAt(0).performClick();
        ToolsHost.idle(100);
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // The list sends in English until its language button is switched.
        assertEquals("Gather up!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Depth-first search in child order that returns the view itself or the first RecyclerView
     * below it.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // A subtree with no RecyclerView gives null, and the caller's loop moves on to the next
        // sibling.
        return null;
    }
}
