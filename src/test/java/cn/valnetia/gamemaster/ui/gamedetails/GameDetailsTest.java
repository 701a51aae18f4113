/*
 * Drives the app under Robolectric against a replacement server that each test starts with its own
 * state directory, and checks the game details page reached three ways: a tap on a home-list row,
 * a direct start by game id followed by a download, and a direct start for a game whose server
 * data gains a tool. Each test launches the main activity, takes the intent it started next and
 * launches the details activity from it, then polls the views with the home list test's text
 * helpers until the expected text appears.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.liulishuo.okdownload.OkDownloadProvider;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.download.GameDownloadTest;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/**
 * Game details: a tap on a hot game of the home list opens its details page with the server's details; the page's action
 * button downloads the game with its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest {

    /**
     * Runs after every test, passed or failed, so a running server is not left over for the next
     * test.
     */
    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void hotGameOpensDetails() throws Exception {
        StartApp.startServer(new File("target/server-state-details"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        View list = main.findViewById(R.id.rv_game_list);
        HomeGameListTest.waitForText(list, "王城守卫");
        View row = GameDownloadTest.findText(list, "王城守卫");
        // The found view is the text view itself; the loop climbs its parents to the first
        // clickable ancestor, the row, and clicks that one.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The click only records the started intent on the main activity's shadow; launching from
        // that intent builds the details page with whatever extras the list put in it.
        Activity details = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityGameDetails.class.getName());
        // the name from the list, the rest from the server's details of the game
        String shown = HomeGameListTest.waitForText(details.getWindow().getDecorView(), "Android 5.0+");
        // texts ends each visible text with '|', so "|name|" matches only a text view holding
        // exactly the name, preceded by another text; a longer title containing the name would not
        // match.
        assertTrue(shown, shown.contains("|王城守卫|") && shown.contains("Android 5.0+"));
        // one bar: the page's own back button, no default bar above it
        assertTrue(details.findViewById(R.id.game_details_back).isShown());
        assertNull(details.findViewById(R.id.action_bar_back));
        // the server's tag shows in the tag row (a row laid out 0 high hid it)
        View tags = details.findViewById(R.id.game_details_tag_group);
        // The tag texts are the failure message, and the height check fails for a row that holds
        // the tag but was laid out 0 high.
        assertTrue(HomeGameListTest.texts(tags), HomeGameListTest.texts(tags).contains("sample|") && tags.getHeight() > 0);
    }

    @Test
    public void detailsDownloadShowsNotificationAndInstall() throws Exception {
        // The download library's provider is set up by hand before any download, and the shadow
        // package manager is told package installs may be requested.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        StartApp.startServer(new File("target/server-state-download-details"));
        // The H5 game config is replaced before the app launches and first reads it.
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", GameDownloadTest.NATIVE_LISTS);
        StartApp.logIn("13800001004");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        // Position 1 of the tab grid is clicked with its own child view; idling the main looper
        // lets the tab switch run before the wait for its list.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        HomeGameListTest.waitForText(main.findViewById(R.id.vp_games), "Pixel Maze");
        ActivityGameDetails.startGameDetails(main, "1004", "");
        Activity details = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityGameDetails.class.getName());
        HomeGameListTest.waitForText(details.getWindow().getDecorView(), "Pixel Maze");
        details.findViewById(R.id.layout_accel_button).performClick();
        // The half second of idling lets the download dialog show before its button is taken from
        // the latest dialog.
        StartApp.idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.download_btn).performClick();

        // the notification (posted once the game icon loads) shows the download, and the action button turns to "install"
        View button = details.findViewById(R.id.game_details_action_button);
        String shown = HomeGameListTest.waitForText(button, main.getString(R.string.action_button_install));
        assertTrue(shown, shown.contains(main.getString(R.string.action_button_install)) && button.isShown());
        NotificationManager notices = details.getSystemService(NotificationManager.class);
        StartApp.waitUntil(() -> titles(notices).contains("Pixel Maze"));
        assertTrue(titles(notices), titles(notices).contains("Pixel Maze"));
    }

    @Test
    public void toolTapOpensOnePage() throws Exception {
        StartApp.startServer(new File("target/server-state-details-tool"));
        // The server's game file is read as UTF-8 and a toolDetails array is inserted right after
        // that game's name field; if the exact text is not found, replace changes nothing and the
        // wait for the tool name runs out.
        String games = new String(Files.readAllBytes(new File("stubs/server/data/games.json").toPath()), StandardCharsets.UTF_8);
        server.ReplacementServer.overrideData("games.json", games.replace("\"gameName\": \"星际赛车\",",
                "\"gameName\": \"星际赛车\", \"toolDetails\": [{\"name\": \"Translator\", \"entranceType\": \"translate\"}],"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        ActivityGameDetails.startGameDetails(main, "1001", "");
        Activity details = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityGameDetails.class.getName());
        HomeGameListTest.waitForText(details.findViewById(R.id.game_details_tools), "Translator");
        // one tap on the tool opens its page once
        details.findViewById(R.id.tool_item_0).performClick();
        StartApp.idle(500);
        // getNextStartedActivity removes the intent it returns, so a first non-null and a second
        // null prove exactly one activity start.
        assertNotNull(shadowOf(details).getNextStartedActivity());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /**
     * Joins the title of each active notification with '|'; two notifications titled A and B give
     * "A|B|", and one without a title adds "null|".
     */
    private static String titles(NotificationManager notices) {
        StringBuilder titles = new StringBuilder();
        for (android.service.notification.StatusBarNotification notice : notices.getActiveNotifications()) {
            titles.append(notice.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)).append('|');
        }
        return titles.toString();
    }
}
