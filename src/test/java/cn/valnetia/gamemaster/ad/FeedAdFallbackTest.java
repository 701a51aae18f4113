/*
 * Walks from the launcher to the details page of game "1004", then waits for the page title. It
 * then polls the analytics events held by SensorsDataAPI until a feed-ad result appears, and
 * checks that event's properties and the feed container's contents. Each test starts a server on
 * its own state directory, and an @After method stops it.
 */
package cn.valnetia.gamemaster.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The game details page asks the ad network for a native feed ad; the network has no ad, so the failed result is
 * reported and the feed slot keeps its empty placeholder: no ad view, no card background.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdFallbackTest {

    @After
    public void stopServer() {
        // JUnit runs this after each test, even a failing one, so the next test can start its own
        // server.
        server.ReplacementServer.stop();
    }

    @Test
    public void detailsFeedAdEndsInPlaceholder() throws Exception {
        StartApp.startServer(new File("target/server-state-feed-ad"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        // This only asks the main screen to start the details intent, so the intent is taken from
        // the shadow below and launched by hand.
        ActivityGameDetails.startGameDetails(main, "1004", "");
        Activity details = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityGameDetails.class.getName());
        // The title shows once the page's game data has arrived, which comes before the ad request
        // is checked.
        HomeGameListTest.waitForText(details.getWindow().getDecorView(), "Pixel Maze");

        // The ad result is recorded after the page is up, so it is polled rather than read once.
        StartApp.waitUntil(() -> feedResult() != null);
        JSONObject result = feedResult().optJSONObject("properties");
        assertEquals("no", result.optString("ad_download_result"));
        assertEquals("game_detail_page", result.optString("page_name"));
        ViewGroup feed = details.findViewById(R.id.game_details_feed_ad);
        // The single child is the placeholder, which carries the close button looked up next.
        assertEquals(1, feed.getChildCount());
        assertNotNull(feed.getChildAt(0).findViewById(R.id.iv_close_button));
        assertNull(feed.getBackground());
    }

    /**
     * Scans the recorded events in order and returns the first APP_AD_RESULT whose properties have
     * ad_type "information_flow", or null while there is none.
     */
    private static JSONObject feedResult() {
        return SensorsDataAPI.sharedInstance().getEvents().stream()
                .filter(event -> "APP_AD_RESULT".equals(event.optString("event"))
                        && "information_flow".equals(event.optJSONObject("properties").optString("ad_type")))
                .findFirst().orElse(null);
    }
}
