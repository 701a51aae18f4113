/*
 * Runs the game centre end to end against a local replacement server. SdkApi is pointed at that
 * server before Leto and the game centre start. Each game is tapped by its visible name, and the
 * started intent is followed into the screen it names. Every assertion waits until the server's
 * data has reached the views.
 */
package com.vallavan.lib.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.Leto;

import cn.valnetia.gamemaster.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;

/**
 * The game centre's rank list holds a ladder game and, below the top three, a reward-task game: the ladder game opens
 * its detail (the user not enrolled yet) and its ranking lists the server's players, best score first; the task game
 * lists its reward tasks from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameCentreListsTest {

    @After
    public void stopServer() {
        // JUnit runs this even when an assertion failed, so a running server cannot carry over
        // into the next test.
        server.ReplacementServer.stop();
    }

    private static void layOut(View view) {
        // RecyclerView creates its rows only during layout, so getChildAt and findClickable find
        // nothing until a view has been measured and placed.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps the game in the game centre and opens the screen that tap starts. */
    private static Activity openGame(GameCenterTabActivity centre, String name, Class<? extends Activity> expected)
            throws InterruptedException {
        View screen = centre.getWindow().getDecorView();
        GameCenterTest.waitFor(() -> {
            // The screen is laid out again on each check, since the game list may fill only after
            // the server answers.
            layOut(screen);
            return StartApp.findClickable(screen, name) != null;
        });
        StartApp.findClickable(screen, name).performClick();
        Intent started = shadowOf(centre).getNextStartedActivity();
        // The test fails here if the tap opened some other screen, before that screen is built.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent, so it gets whatever the game centre put
        // into that intent.
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Test
    public void ladderRankAndRewardTasksFromGameCentre() throws Exception {
        // The server must be up and SdkApi pointed at it before Leto and the activity start, so
        // their first requests reach it.
        SdkApi.setBaseUrl(server.ReplacementServer.start(new File("target/server-state-game-centre-lists")));
        Leto.init(RuntimeEnvironment.getApplication());
        GameCenterTabActivity centre = Robolectric.buildActivity(GameCenterTabActivity.class).setup().get();

        Activity ladderGame = openGame(centre, "天梯点点乐", LadderGameDetailActivity.class);
        TextView season = ladderGame.findViewById(MResource.getIdByName(ladderGame, "R.id.season_name"));
        GameCenterTest.waitFor(() -> "第1赛季".contentEquals(season.getText()));
        TextView myRank = ladderGame.findViewById(MResource.getIdByName(ladderGame, "R.id.my_rank"));
        // The user has not enrolled, so the rank field shows the not-enrolled text instead of a
        // number.
        assertEquals(ladderGame.getString(MResource.getIdByName(ladderGame, "R.string.cgc_not_enroll")), myRank.getText().toString());
        // the season's awards, from the server's season
        ladderGame.findViewById(MResource.getIdByName(ladderGame, "R.id.season_award")).performClick();
        // The award dialog is taken as the latest dialog shown, and one text view in it must hold
        // all four lines exactly.
        assertTrue(StartApp.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                TextView.class, "第1赛季\n第1名 500金币\n第2名 300金币\n第3名 100金币") != null);
        ladderGame.findViewById(MResource.getIdByName(ladderGame, "R.id.rank")).performClick();
        Intent rankStarted = shadowOf(ladderGame).getNextStartedActivity();
        Activity rank = Robolectric.buildActivity(LadderGameRankActivity.class, rankStarted).setup().get();
        RecyclerView ranks = rank.findViewById(MResource.getIdByName(rank, "R.id.list"));
        // Waiting on the adapter count keeps the test from reading rows before the server's four
        // players arrive.
        GameCenterTest.waitFor(() -> ranks.getAdapter().getItemCount() == 4);
        layOut(ranks);
        // Checking row 0 for rank 1 and row 3 for rank 4 tests both ends of the order.
        assertTrue(StartApp.find(ranks.getChildAt(0), TextView.class, "阿青") != null
                && StartApp.find(ranks.getChildAt(0), TextView.class, "1") != null);
        assertTrue(StartApp.find(ranks.getChildAt(3), TextView.class, "木木") != null
                && StartApp.find(ranks.getChildAt(3), TextView.class, "4") != null);

        // The game centre activity is still alive, so the second game is opened from the same
        // screen.
        Activity tasks = openGame(centre, "悬赏猜数字", GameTaskDetailActivity.class);
        RecyclerView taskList = tasks.findViewById(MResource.getIdByName(tasks, "R.id.recyclerView"));
        GameCenterTest.waitFor(() -> taskList.getAdapter().getItemCount() == 3);
    }
}
