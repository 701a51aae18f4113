package com.vallavan.lib.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.storage.StorageModule;
import com.vallavan.lib.leto.main.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The game centre lists the replacement server's games, and a game opens in the H5 container with its page;
 * a JS API call of the game (storage) answers, and what it stored is there for the game's next start.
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

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(met);
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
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
    public void gameCentreListsServerGames() throws Exception {
        final GameCenterTabActivity activity = Robolectric.buildActivity(GameCenterTabActivity.class).setup().get();
        waitFor(() -> {
            RecyclerView list = findList(activity.getWindow().getDecorView());
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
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
}
