package cn.valnetia.gamemaster.gametools;

import static cn.valnetia.gamemaster.gametools.ToolsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.web.LittleGameWeb;
import com.brisario.viewcommon.banner.XBanner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tool row's mini-game and game-box tiles for a logged-in user: the mini-game page plays the portal's H5
 * game in its web view; the game-box page offers the box app's download. The new-game reservation and game recharge
 * tiles open pages that list the server's reservable games (with the user's reservations) and recharge offers.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolPagesTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void miniGameAndGameBoxPages() throws Exception {
        // the mini-game tile's entrance names a game page, which its page plays (without one it opens the game centre)
        String entrances = new String(Files.readAllBytes(Paths.get("stubs/server/data/portal/tools/entrances.json")),
                StandardCharsets.UTF_8);
        server.ReplacementServer.overrideData("portal/tools/entrances.json",
                entrances.replace("\"needLogin\": true}", "\"needLogin\": true, \"url\": \"${baseUrl}/mgc/play/1001.html\"}"));
        Activity main = ToolsHost.startToHomeAsVip();
        waitFor(() -> main.findViewById(R.id.rv_game_tools) != null
                && ((RecyclerView) main.findViewById(R.id.rv_game_tools)).getAdapter().getItemCount() == 7);

        Activity games = open(main, "Mini games");
        LittleGameWeb web = games.findViewById(R.id.funny_game_web);
        waitFor(() -> web.getChildCount() > 0 && shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl().endsWith("/mgc/play/1001.html"));
        assertEquals("Mini games", ((TextView) games.findViewById(R.id.action_bar_title)).getText().toString());

        Activity box = open(main, "Game box");
        box.findViewById(R.id.dream_guide_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reservationAndRechargePagesListTheServersGames() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        waitFor(() -> main.findViewById(R.id.rv_game_tools) != null
                && ((RecyclerView) main.findViewById(R.id.rv_game_tools)).getAdapter().getItemCount() == 7);

        Activity reserve = open(main, "New game reservations");
        RecyclerView games = reserve.findViewById(R.id.recycler_view);
        waitFor(() -> games.isShown() && games.getAdapter().getItemCount() == 2);
        // each game's tags show under its description
        StartApp.layOut(reserve.getWindow().getDecorView());
        View tags = games.getChildAt(0).findViewById(R.id.new_game_tag);
        assertTrue(tags.isShown() && tags.getHeight() > 0);
        Activity recharge = open(main, "Game recharge");
        RecyclerView offers = recharge.findViewById(R.id.recycler_view);
        waitFor(() -> offers.isShown() && offers.getAdapter().getItemCount() == 2);
    }

    @Test
    public void helpersBannerTurnsAgainAfterBeingShownAgain() throws Exception {
        // the helpers page's entrance carries two banners
        String entrances = new String(Files.readAllBytes(Paths.get("stubs/server/data/portal/tools/entrances.json")),
                StandardCharsets.UTF_8);
        server.ReplacementServer.overrideData("portal/tools/entrances.json", entrances.replace("\"name\": \"Game helpers\", ",
                "\"name\": \"Game helpers\", \"secondaryPageBanners\": [{\"bannerName\": \"a\", \"bannerUrl\": "
                        + "\"${baseUrl}/static/icons/1001.png\"}, {\"bannerName\": \"b\", \"bannerUrl\": \"${baseUrl}/static/icons/1002.png\"}], "));
        Activity main = ToolsHost.startToHomeAsVip();
        waitFor(() -> main.findViewById(R.id.rv_game_tools) != null
                && ((RecyclerView) main.findViewById(R.id.rv_game_tools)).getAdapter().getItemCount() == 7);

        Activity helpers = open(main, "Game helpers");
        XBanner banner = helpers.findViewById(R.id.banner_general);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        waitFor(() -> banner.isShown() && pager.getAdapter().getCount() == 2);
        // the banner leaves the window and comes back (as in a list scrolled away and back), then keeps turning
        ViewGroup parent = (ViewGroup) banner.getParent();
        int index = parent.indexOfChild(banner);
        parent.removeView(banner);
        parent.addView(banner, index);
        int page = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals((page + 1) % 2, pager.getCurrentItem());
    }

    /** Taps the tool row's tile of that name; returns the tool page it opens. */
    private static Activity open(Activity main, String name) throws Exception {
        RecyclerView tools = main.findViewById(R.id.rv_game_tools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            View tile = tools.getChildAt(i).findViewById(R.id.tool_item);
            if (name.equals(((TextView) tile.findViewById(R.id.tool_name)).getText().toString())) {
                tile.performClick();
                return StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityToolSecondary.class.getName());
            }
        }
        throw new AssertionError("no tile " + name);
    }
}
