package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/**
 * Search (channels without H5 games): the games tab shows its grid below its tabs, its search button opens the search
 * page, and a typed name finds the server's game, shown below the search row.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGameTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void searchFindsServerGame() throws Exception {
        StartApp.startServer(new File("target/server-state-search"));
        // a channel without H5 games: the games tab is the native lists with their search button
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", "{\"invisible_channel\": \"g_gray\"}");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        View games = main.findViewById(R.id.vp_games);
        HomeGameListTest.waitForText(games, "Star Racer");
        // the game grid lies below the tab row with its search button
        assertBelow(main.findViewById(R.id.bt_search), games);
        main.findViewById(R.id.bt_search).performClick();
        Activity search = StartApp.launch(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity(),
                ActivitySearchGame.class.getName());
        // one bar: the page's own search row, no default bar above it
        assertNull(search.findViewById(R.id.action_bar_back));
        EditText input = search.findViewById(R.id.edit_search_game);
        input.setText("深海");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = search.findViewById(R.id.fragment_recycler_list_games);
        String shown = HomeGameListTest.waitForText(results, "Deep Dive");
        assertTrue(shown, shown.contains("Deep Dive"));
        // the results lie below the search row
        assertBelow(input, results);
    }

    private static void assertBelow(View bar, View list) {
        int[] barAt = new int[2];
        int[] listAt = new int[2];
        bar.getLocationInWindow(barAt);
        list.getLocationInWindow(listAt);
        assertTrue(listAt[1] + " < " + (barAt[1] + bar.getHeight()), listAt[1] >= barAt[1] + bar.getHeight());
    }
}
