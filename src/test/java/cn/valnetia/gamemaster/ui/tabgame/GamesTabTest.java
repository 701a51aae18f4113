package cn.valnetia.gamemaster.ui.tabgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.GameServerSelection;

/**
 * The games tab: for the build's channel (H5 games visible) it is the web game page; the page is told which of the
 * server's games are on the phone, and the home tab's search opens its search tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamesTabTest.LoadedUrls.class)
public class GamesTabTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void gamesTabIsWebGamePage() throws Exception {
        String baseUrl = StartApp.startServer(new File("target/server-state-games-tab"));
        // a game of the server's list is on the phone: the page is told so
        StartApp.installApp("com.example.starracer", "星际赛车");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.waitUntil(() -> pager.findViewById(R.id.web_container) != null
                && LoadedUrls.URLS.stream().anyMatch(url -> url.startsWith("javascript:pushLocalGameList(\"[{\\\"gameId\\\":\\\"1001\\\"")));
        assertTrue(LoadedUrls.URLS.toString(), LoadedUrls.URLS.contains(baseUrl + "/app_information/#/h5game"));

        // the home tab's search opens the web page's search tab
        main.findViewById(R.id.accel_search_view).performClick();
        StartApp.launch(shadowOf(main).getNextStartedActivity(), main.getClass().getName());
        StartApp.waitUntil(() -> LoadedUrls.URLS.contains("javascript:setCurrentPage(2)"));
    }

    @Test
    public void serverListReachesThePageAsSent() throws Exception {
        StartApp.startServer(new File("target/server-state-games-tab-servers"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        StartApp.waitUntil(() -> pager.findViewById(R.id.web_container) != null);

        // the chosen server's name has an apostrophe: the page gets the list's JSON as it is
        GameServerSelection.saveSelectedServer("1001", "com.example.starracer", "King's Landing");
        H5GamePresenter.getInstance().showServerList();
        assertTrue(LoadedUrls.URLS.toString(), LoadedUrls.URLS.contains(
                "javascript:loadServerList(\"[{\\\"gameUid\\\":\\\"1001\\\",\\\"server\\\":\\\"King's Landing\\\"}]\")"));
    }

    /** The web views' loads, in order (the stand-in phone's web view keeps only the last one). */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {

        static final List<String> URLS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }
}
