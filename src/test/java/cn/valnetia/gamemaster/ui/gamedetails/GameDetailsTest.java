package cn.valnetia.gamemaster.ui.gamedetails;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/** Game details: a tap on a hot game of the home list opens its details page with the server's details. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest {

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
        View row = findText(list, "王城守卫");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity details = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityGameDetails.class.getName());
        // the name from the list, the rest from the server's details of the game
        String shown = HomeGameListTest.waitForText(details.getWindow().getDecorView(), "Android 5.0+");
        assertTrue(shown, shown.contains("|王城守卫|") && shown.contains("Android 5.0+"));
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
