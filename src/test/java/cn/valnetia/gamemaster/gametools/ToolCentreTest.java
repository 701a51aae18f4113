/*
 * Checks the home tool row against the portal data in the test server state, and the tool page one
 * tile opens. The row must hold seven tools, the first labelled Game helpers. Clicking that tile
 * starts the secondary tool page. Its list must show two links, the first named Damage calculator,
 * and its action bar must repeat the tool's name.
 */
package cn.valnetia.gamemaster.gametools;

import static cn.valnetia.gamemaster.gametools.ToolsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's tool row lists the portal's tools; a tile opens its tool page, which lists that tool's links. */
@RunWith(RobolectricTestRunner.class)
public class ToolCentreTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void toolRowOpensGeneralToolPage() throws Exception {
        Activity main = ToolsHost.startToHome();
        waitFor(() -> main.findViewById(R.id.rv_game_tools) != null
                && ((RecyclerView) main.findViewById(R.id.rv_game_tools)).getAdapter().getItemCount() == 7);
        RecyclerView tools = main.findViewById(R.id.rv_game_tools);
        // getChildAt(0) is the first bound row, so the adapter count alone is not enough: that
        // child must exist. The tile is its tool_item.
        ToolItemLayout first = tools.getChildAt(0).findViewById(R.id.tool_item);
        assertEquals("Game helpers", ((TextView) first.findViewById(R.id.tool_name)).getText().toString());

        first.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityToolSecondary.class.getName(), next.getComponent().getClassName());
        Activity page = StartApp.launch(next, ActivityToolSecondary.class.getName());
        // All three must hold: the list is visible, it has two items from the data, and at least
        // one child is bound for the getChildAt(0) below.
        waitFor(() -> {
            RecyclerView list = page.findViewById(R.id.recycler_view);
            return list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0;
        });
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals("Damage calculator",
                ((TextView) list.getChildAt(0).findViewById(R.id.general_item_name)).getText().toString());
        // The page's title is taken from the clicked tool, not from the link list.
        assertEquals("Game helpers", ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString());
    }
}
