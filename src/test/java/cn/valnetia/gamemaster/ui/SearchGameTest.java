package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/** Search (channels without H5 games): the games tab's search button opens the search page, and a typed name finds the server's game. */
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
        HomeGameListTest.waitForText(main.findViewById(R.id.rv_game_list), "星际赛车");
        main.findViewById(R.id.bt_search).performClick();
        Activity search = StartApp.launch(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity(),
                ActivitySearchGame.class.getName());
        EditText input = search.findViewById(R.id.edit_search_game);
        input.setText("深海");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String shown = HomeGameListTest.waitForText(search.findViewById(R.id.fragment_recycler_list_games), "Deep Dive");
        assertTrue(shown, shown.contains("Deep Dive"));
    }
}
