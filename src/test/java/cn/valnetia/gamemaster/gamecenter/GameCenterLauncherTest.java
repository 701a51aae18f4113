package cn.valnetia.gamemaster.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnefen.game.base.http.SdkApi;
import com.vallavan.lib.leto.main.WebViewActivity;
import com.vallavan.lib.minigame.GameCenterTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app opens the game centre (its SDK set up by AppMain); a tap on a listed game opens it in the H5 container. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterLauncherTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(met);
    }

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

    /** The clickable view that shows the game's name. */
    private static View findGame(View view, String name) {
        if (view.hasOnClickListeners() && view instanceof ViewGroup && findText(view, name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findGame(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void gameOpensFromGameCentre() throws Exception {
        SdkApi.setBaseUrl(server.ReplacementServer.start(new File("target/server-state-test")));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        GameCenterLauncher.openGameCenter(screen);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameCenterTabActivity.class.getName(), opened.getComponent().getClassName());
        GameCenterTabActivity centre = Robolectric.buildActivity(GameCenterTabActivity.class, opened).setup().get();
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = findList(centre.getWindow().getDecorView())) != null);

        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 1920);
        findGame(list[0], "猜数字").performClick();
        final Intent[] game = new Intent[1];
        waitFor(() -> (game[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), game[0].getComponent().getClassName());
        assertTrue(game[0].getStringExtra("url"), game[0].getStringExtra("url").endsWith("/mgc/play/1002.html"));
    }
}
