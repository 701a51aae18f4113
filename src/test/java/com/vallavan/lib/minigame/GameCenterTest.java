package com.vallavan.lib.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.MResource;
import com.sun.net.httpserver.HttpServer;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoDownloader;
import com.vallavan.lib.leto.api.storage.StorageModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.main.WebViewActivity;
import com.vallavan.lib.leto.mgc.MeActivity;
import com.vallavan.lib.minigame.bean.GameCenterSectionBean;
import com.vallavan.lib.minigame.bean.GameInfo;

import cn.valnetia.gamemaster.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The game centre lists the replacement server's games and finds them by name, and a game opens in the H5 container with its page;
 * a JS API call of the game (storage) answers, and what it stored is there for the game's next start (and gone once the
 * "me" page clears the cache);
 * from the game centre the weekly-challenge (and its award page), training and ladder lists open with the server's
 * games, and a ladder game opens its detail with the server's season; a game's stored data stays with its user, and a
 * game's file served without a length is downloaded whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameCenterTest {

    @Before
    public void startServer() throws Exception {
        SdkApi.setBaseUrl(server.ReplacementServer.start(new File("target/server-state-test")));
        Leto.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    /**
     * Runs the main looper, its clock going on as a phone's does (replies are handed on with a delay), until the
     * condition holds (replies arrive from OkHttp's threads).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 400 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(met);
    }

    @Test
    public void gameCentreListsServerGames() throws Exception {
        final GameCenterTabActivity activity = Robolectric.buildActivity(GameCenterTabActivity.class).setup().get();
        waitFor(() -> {
            RecyclerView list = StartApp.find(activity.getWindow().getDecorView(), RecyclerView.class, null);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });

        // its search lists the games whose names hold the words: 猜数字 and 悬赏猜数字
        activity.findViewById(MResource.getIdByName(activity, "R.id.rl_search")).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        EditText words = search.findViewById(MResource.getIdByName(search, "R.id.et_search_content"));
        words.setText("数字");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(MResource.getIdByName(search, "R.id.searchresult"));
        waitFor(() -> results.isShown() && results.getAdapter() != null && results.getAdapter().getItemCount() == 2);
    }

    /** Turned (recreated), the search screen keeps one search page, the one it had. */
    @Test
    public void searchKeepsOnePageWhenTurned() {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        search.recreate();
        assertEquals(1, search.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void gameOpensInContainerWithItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Leto.getInstance().jumpMiniGameWithAppId(app, "1001");
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getStringExtra("url").endsWith("/mgc/play/1001.html"));

        WebViewActivity container = Robolectric.buildActivity(WebViewActivity.class, started[0]).setup().get();
        WebView webView = container.findViewById(MResource.getIdByName(container, "R.id.mgc_sdk_wv_content"));
        assertNotNull(webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/mgc/play/1001.html"));

        final String[] answer = new String[1];
        StorageModule storage = new StorageModule(container, container.getAppConfig());
        storage.onCreate();
        storage.invoke("setStorage", "{\"key\":\"best\",\"data\":\"42\"}", result -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"errCode\":0"));
        answer[0] = null;
        StorageModule nextStart = new StorageModule(container, container.getAppConfig());
        nextStart.onCreate();
        nextStart.invoke("getStorage", "{\"key\":\"best\"}", result -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("42"));
    }

    @Test
    public void clearingCacheOnMePageDeletesGamesStoredData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Leto.getInstance().jumpMiniGameWithAppId(app, "1001");
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        WebViewActivity container = Robolectric.buildActivity(WebViewActivity.class, started[0]).setup().get();
        final String[] answer = new String[1];
        StorageModule storage = new StorageModule(container, container.getAppConfig());
        storage.onCreate();
        storage.invoke("setStorage", "{\"key\":\"best\",\"data\":\"42\"}", result -> answer[0] = result);
        waitFor(() -> answer[0] != null);

        // the "me" page's clear cache, confirmed
        Intent me = new Intent(app, MeActivity.class).putExtra("appconfig", container.getAppConfig());
        MeActivity page = Robolectric.buildActivity(MeActivity.class, me).setup().get();
        page.findViewById(MResource.getIdByName(page, "R.id.clear_cache")).performClick();
        ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(page, "R.id.ok")).performClick();

        answer[0] = null;
        StorageModule nextStart = new StorageModule(container, container.getAppConfig());
        nextStart.onCreate();
        nextStart.invoke("getStorage", "{\"key\":\"best\"}", result -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        assertFalse(answer[0], answer[0].contains("42"));
    }

    /** A game's stored data belongs to the signed-in user: after a switch to a user without data, the game finds none. */
    @Test
    public void switchedUserDoesNotSeeThePreviousUsersGameData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginResultBean user = new LoginResultBean();
        user.setMem_id("20001");
        LoginManager.saveLoginInfo(app, user);
        final String[] answer = new String[1];
        StorageModule storage = new StorageModule(app, new AppConfig("1001", null));
        storage.onCreate();
        storage.invoke("setStorage", "{\"key\":\"best\",\"data\":\"42\"}", result -> answer[0] = result);
        user.setMem_id("20002");
        LoginManager.saveLoginInfo(app, user);
        storage.onResume();
        storage.invoke("getStorage", "{\"key\":\"best\"}", result -> answer[0] = result);
        assertTrue(answer[0], answer[0].contains("\"data\":\"\""));
    }

    /** A game's file served without a length (chunked) still ends at the path the game's detail page looks for. */
    @Test
    public void downloadWithoutLengthEndsInTheFile() throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/game.apk", call -> {
            call.sendResponseHeaders(200, 0);
            call.getResponseBody().write(new byte[]{1, 2, 3});
            call.close();
        });
        chunked.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/game.apk";
            File apk = new File(FileConfig.getApkFilePath(app, url));
            LetoDownloader.download(app, url, apk.getPath(), null);
            waitFor(() -> apk.length() == 3);
        } finally {
            chunked.stop(0);
        }
    }

    /** Opens the screen the activity started last and waits until its list holds the given number of rows. */
    private static RecyclerView openList(Activity from, int rows) throws InterruptedException {
        Intent started = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(started), started).setup().get();
        RecyclerView list = StartApp.find(screen.getWindow().getDecorView(), RecyclerView.class, null);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void awardPageShownOnceAfterRotation() throws Exception {
        ChallengeAwardActivity awards = Robolectric.buildActivity(ChallengeAwardActivity.class).setup().recreate().get();
        assertEquals(1, awards.getSupportFragmentManager().getFragments().size());
    }

    /** Turned while the awards load, the page fills its list from the new screen's request; the old one's reply is dropped. */
    @Test
    public void awardPageLoadsAfterTurnWhileLoading() throws Exception {
        ChallengeAwardActivity awards = Robolectric.buildActivity(ChallengeAwardActivity.class).create().start().recreate().get();
        waitFor(() -> StartApp.find(awards.getWindow().getDecorView(), RecyclerView.class, null) != null);
    }

    /** Scrolled to the end of a full first page, the challenge list asks for the next page. */
    @Test
    public void challengeListLoadsNextPageOnScroll() throws Exception {
        ActivityController<ChallengeGameListActivity> controller = Robolectric.buildActivity(ChallengeGameListActivity.class,
                new Intent().putExtra("model", new GameCenterSectionBean())).create();
        ChallengeGameListActivity challenge = controller.get();
        challenge.pageSize = 1;
        controller.start().postCreate(null).resume().visible();
        RecyclerView list = StartApp.find(challenge.getWindow().getDecorView(), RecyclerView.class, null);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        StartApp.layOut(list);
        assertEquals(2, challenge.page);
    }

    @Test
    public void challengeTrainingAndLadderListsOpenFromGameCentre() throws Exception {
        GameCenterTabActivity centre = Robolectric.buildActivity(GameCenterTabActivity.class).setup().get();
        GameInfo game = new GameInfo();
        game.setId(1001);
        game.setGameId("1001");
        game.setName("点点乐");
        GameCenterSectionBean ladder = new GameCenterSectionBean();
        ladder.setGameList(Collections.singletonList(game));

        // Each list ends with a "coming soon" row after the server's games.
        ChallengeGameListActivity.start(centre, ladder);
        Activity challenge = (Activity) openList(centre, 2).getContext();
        // the challenge's award page: last week's winners from the server
        challenge.findViewById(MResource.getIdByName(challenge, "R.id.award")).performClick();
        Intent awardsStarted = shadowOf(challenge).getNextStartedActivity();
        Activity awards = Robolectric.buildActivity(activityClass(awardsStarted), awardsStarted).setup().get();
        waitFor(() -> StartApp.find(awards.getWindow().getDecorView(), RecyclerView.class, null) != null);
        RecyclerView lastWeek = StartApp.find(awards.getWindow().getDecorView(), RecyclerView.class, null);
        waitFor(() -> lastWeek.getAdapter().getItemCount() == 1);
        TrainingGameListActivity.start(centre, ladder);
        openList(centre, 3);
        LadderGameListActivity.start(centre, ladder);
        RecyclerView ladderList = openList(centre, 2);

        ladderList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        ladderList.layout(0, 0, 1080, 1920);
        ladderList.getChildAt(0).performClick();
        Intent detail = shadowOf((Activity) ladderList.getContext()).getNextStartedActivity();
        assertEquals(LadderGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        LadderGameDetailActivity ladderGame = Robolectric.buildActivity(LadderGameDetailActivity.class, detail).setup().get();
        TextView season = ladderGame.findViewById(MResource.getIdByName(ladderGame, "R.id.season_name"));
        waitFor(() -> "第1赛季".contentEquals(season.getText()));
    }
}
