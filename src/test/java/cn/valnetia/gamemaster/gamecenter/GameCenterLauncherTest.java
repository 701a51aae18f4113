/*
 * Walks from the home screen's tool row into the game centre and on into the mini-game container,
 * then drives the container's JS bridge the way a game script would. Each hop is done by hand: the
 * started intent is popped from a shadow, and the next activity is built from it with Robolectric.
 * In the centre, the game list is searched for, given a fixed size so its rows exist, and the
 * named game is clicked. The container must load that game's start page and answer a stored value
 * through the script callback. A second test opens the container with no game and expects it to
 * finish.
 */
package cn.valnetia.gamemaster.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;

import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.service.view.ServiceWebView;
import com.vallavan.lib.minigame.GameCenterTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * From the app's start, the tool row's mini-game tile whose entrance has no page of its own opens the app's game
 * centre; its packaged game is downloaded, unpacked and run in the mini-game container, whose JS API answers the
 * game's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterLauncherTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    /**
     * Depth-first search for the first RecyclerView that already has rows. Empty lists are passed
     * over, so a list still waiting on data is not returned. It returns null when no list has rows
     * yet, and the caller's wait loop retries.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void toolTileOpensGameCentreWhosePackagedGameRunsInContainer() throws Exception {
        StartApp.startServer(new File("target/server-state-gamecenter"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        StartApp.logIn("13900003333");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        // Both the row and a TextView reading Mini games must exist. find returns that label, not
        // the clickable tile.
        StartApp.waitUntil(() -> main.findViewById(R.id.rv_game_tools) != null
                && StartApp.find(main.findViewById(R.id.rv_game_tools), TextView.class, "Mini games") != null);
        View tile = StartApp.find(main.findViewById(R.id.rv_game_tools), TextView.class, "Mini games");
        // Climbs from the label up to its enclosing tool_item, whose click opens the tool page.
        while (tile.getId() != R.id.tool_item) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        // Built from the main screen's started intent. This tool page must forward at once to the
        // game centre, since this entrance has no page of its own.
        Activity tool = Robolectric.buildActivity(ActivityToolSecondary.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // One-element arrays let the lambda keep the popped intent. The short-circuit stops a
        // later empty poll from overwriting an intent already popped.
        final Intent[] opened = new Intent[1];
        StartApp.waitUntil(() -> opened[0] != null || (opened[0] = shadowOf(tool).getNextStartedActivity()) != null);
        assertEquals(GameCenterTabActivity.class.getName(), opened[0].getComponent().getClassName());

        GameCenterTabActivity centre = Robolectric.buildActivity(GameCenterTabActivity.class, opened[0]).setup().get();
        final RecyclerView[] list = new RecyclerView[1];
        StartApp.waitUntil(() -> (list[0] = findList(centre.getWindow().getDecorView())) != null);
        // Measured and laid out at a fixed 1080 by 1920 so the list binds rows that findClickable
        // can search.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 1920);
        // Clicks the clickable row that carries the game's title as the centre lists it.
        StartApp.findClickable(list[0], "反应测试").performClick();
        final Intent[] game = new Intent[1];
        StartApp.waitUntil(() -> game[0] != null || (game[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LetoActivity.class.getName(), game[0].getComponent().getClassName());

        LetoActivity container = Robolectric.buildActivity(LetoActivity.class, game[0]).setup().get();
        final ServiceWebView[] page = new ServiceWebView[1];
        StartApp.waitUntil(() -> (page[0] = StartApp.find(container.getWindow().getDecorView(), ServiceWebView.class, null)) != null);
        // The loaded URL must end with the unpacked start page under the 1005 folder. The message
        // argument shows the actual URL if it does not.
        assertTrue(shadowOf(page[0]).getLastLoadedUrl(), shadowOf(page[0]).getLastLoadedUrl().endsWith("/1005/__start__.html"));

        // What the game's script does through the framework: the page is ready, then it stores and reads its best time.
        ServiceWebView.ServiceJSCore js = (ServiceWebView.ServiceJSCore) shadowOf(page[0]).getJavascriptInterface("ServiceJSCore");
        // With empty params, the container must reply by evaluating an onAppShow call into the
        // page.
        js.publishHandler("custom_event_DOMContentLoaded", "{}", "[]");
        StartApp.waitUntil(() -> String.valueOf(shadowOf(page[0]).getLastEvaluatedJavascript()).contains("'onAppShow'"));
        // console.log() with nothing to print: the logged payload has no msg.
        js.publishHandler("custom_event_H5_CONSOLE_LOG", "{}", "[]");
        // The third argument is the callback id. The answer to getStorage must come back through
        // invokeCallbackHandler with id 2.
        js.invokeHandler("setStorage", "{\"key\":\"best\",\"data\":\"321\"}", "1");
        js.invokeHandler("getStorage", "{\"key\":\"best\"}", "2");
        // Waits for the callback to the second call, whose payload must then hold the stored 321.
        StartApp.waitUntil(() -> String.valueOf(shadowOf(page[0]).getLastEvaluatedJavascript())
                .startsWith("javascript:ServiceJSBridge.invokeCallbackHandler(2,"));
        assertTrue(shadowOf(page[0]).getLastEvaluatedJavascript(), shadowOf(page[0]).getLastEvaluatedJavascript().contains("321"));
    }

    @Test
    public void containerOpenedWithoutGameIdCloses() throws Exception {
        StartApp.startServer(new File("target/server-state-gamecenter-noid"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        // Created only, never started or resumed, so finishing must already be decided in onCreate
        // when the intent carries no game. destroy then releases the activity.
        ActivityController<LetoActivity> container = Robolectric.buildActivity(LetoActivity.class,
                new Intent(main, LetoActivity.class)).create();
        assertTrue(container.get().isFinishing());
        container.destroy();
    }
}
