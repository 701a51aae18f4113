/*
 * Checks that the home list shows a server game after a normal launch, and provides two static
 * helpers other tests call: waitForText polls the app until a view's gathered text contains a
 * string, and texts gathers that text by walking the view tree.
 */
package cn.valnetia.gamemaster.ui.tabmain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;

/** The home tab: from the app's start, its game list shows the replacement server's recommended games. */
@RunWith(RobolectricTestRunner.class)
public class HomeGameListTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void homeListShowsServerGames() throws Exception {
        StartApp.startServer(new File("target/server-state-home"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        RecyclerView list = main.findViewById(R.id.rv_game_list);
        String shown = waitForText(list, "星际赛车");
        assertTrue(shown, shown.contains("星际赛车"));
    }

    /** Lets the app work (main looper and its threads) until the view shows the text, or 15 s pass. */
    public static String waitForText(View view, String text) throws InterruptedException {
        String shown = "";
        // Each of the 75 rounds sleeps 200 ms so background threads progress, advances the main
        // looper's clock by 200 ms, and lays the window out again before reading; the last
        // gathered text is returned even on time-out, so callers assert on it and show it as the
        // message.
        for (int i = 0; i < 75 && !shown.contains(text); i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            StartApp.layOut(view.getRootView());
            shown = texts(view);
        }
        return shown;
    }

    public static String texts(View view) {
        // A view that is not VISIBLE adds nothing, nor do its children, since the walk stops
        // there.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // Subclasses such as buttons and edit boxes count as text views too.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
