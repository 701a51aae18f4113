/*
 * Searches from the games tab for a game the server marks as a space game and taps its download
 * button. Instead of a download, a SpaceGuideDialog appears with the server's text for that game,
 * and its use button starts the main activity. Setup is the shared space phone plus a server
 * override that hides H5 games. rowOf walks the view tree to find the list row that shows a given
 * text.
 */
package cn.valnetia.gamemaster.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.space.view.SpaceGuideDialog;
import cn.valnetia.gamemaster.ui.ActivitySearchGame;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/** A space game found outside the space tab: downloading it to the phone offers the space instead. */
@RunWith(RobolectricTestRunner.class)
public class SpaceGuideTest {

    @Before
    public void startServer() throws Exception {
        SpaceTest.setUpPhone();
        // a channel without H5 games: the games tab is the native lists with their search button
        ReplacementServer.overrideData("portal/configs/h5Game.json", "{\"invisible_channel\": \"g_gray\"}");
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void downloadingASpaceGameToThePhoneShowsTheSpaceGuide() throws Exception {
        Activity main = StartApp.logInToMain("13800000036");
        // Waiting for a known game in the home list means the games tab has loaded before its
        // search button is tapped.
        HomeGameListTest.waitForText(main.findViewById(R.id.rv_game_list), "星际赛车");
        main.findViewById(R.id.bt_search).performClick();
        // The click only records the search intent, so StartApp.launch builds the search activity
        // from it.
        Activity search = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivitySearchGame.class.getName());
        EditText input = search.findViewById(R.id.edit_search_game);
        input.setText("深海");
        // Sending the search IME action runs the search the way the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View list = search.findViewById(R.id.fragment_recycler_list_games);
        HomeGameListTest.waitForText(list, "Deep Dive");
        // The download button is looked up inside the matched row, so the click reaches that
        // game's own button.
        rowOf(list, "Deep Dive").findViewById(R.id.frame_download_game).performClick();

        // the guide offers the space, with the server's text for the game
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof SpaceGuideDialog);
        assertEquals("Deep Dive runs in the space: install it there, then accelerate.",
                ((TextView) guide.findViewById(R.id.space_guide_dialog_content)).getText().toString());
        guide.findViewById(R.id.space_guide_dialog_use).performClick();
        // The started activity is read from the application, where the dialog's start is recorded.
        assertEquals(SpaceTest.MAIN, shadowOf(search.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The list row (RecyclerView child) that shows the text. */
    private static View rowOf(View view, String text) {
        // A TextView whose text equals the target is a match; contentEquals compares against the
        // CharSequence as it is.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    // Inside a RecyclerView the direct child, the row, is returned instead of the
                    // deeper match, and above it that row is just passed up. Example:
                    // RecyclerView, then a row layout, then a TextView "Deep Dive" returns the row
                    // layout.
                    return view instanceof RecyclerView ? ((ViewGroup) view).getChildAt(i) : found;
                }
            }
        }
        // Null tells the parent to try its next child, and at the top means no view shows the
        // text.
        return null;
    }
}
