/*
 * Has two tests. The first logs in with a fresh server state, opens the task centre and taps the
 * go button of the row at position 3. It then checks that the ad dialog shows the load-failed text
 * with its spinner hidden, that the point total is unchanged, and that cancel closes the dialog.
 * The second calls AdTaskScheduler directly with a bare activity and records which RewardCallback
 * methods fire. After the main looper is moved 16 seconds ahead, only the error call may be in the
 * list.
 */
package cn.valnetia.gamemaster.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityTaskCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The task centre's video task asks the ad network for a reward video; the network has no ad, so no video
 * plays and no points are given: the ad dialog shows the failure, and the user leaves it with its cancel button.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoNoAdTest {

    @After
    public void stopServer() {
        // Runs after each test, even a failing one.
        server.ReplacementServer.stop();
    }

    @Test
    public void videoTaskEndsWithoutAd() throws Exception {
        File stateDir = new File("target/server-state-reward");
        // Removes any state file left by an earlier run before the server starts on that
        // directory.
        new File(stateDir, "state.json").delete();
        StartApp.startServer(stateDir);
        Activity main = StartApp.logInToMain("13800138124");
        // Read before the task so the total can be compared once the ad has failed.
        int points = AccountManager.getInstance().getLocalUserInfo().getTotalPoints();

        UiUtils.startActivity(main, ActivityTaskCenter.class);
        // UiUtils.startActivity only records the intent under Robolectric, so it is taken from the
        // shadow and launched here.
        Activity tasks = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityTaskCenter.class.getName());
        ListView list = tasks.findViewById(android.R.id.list);
        // The list fills in after the screen opens, and position 3 exists only once it holds at
        // least four rows.
        StartApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        // Builds the row for position 3 from the adapter rather than reading a child of the list,
        // so its name can be checked and its go button clicked directly.
        View video = list.getAdapter().getView(3, null, list);
        assertEquals("看视频", ((TextView) video.findViewById(R.id.task_center_name)).getText().toString());
        video.findViewById(R.id.task_center_go).performClick();

        Dialog adDialog = ShadowDialog.getLatestDialog();
        assertTrue(adDialog.isShowing());
        // Gives the failed load two seconds to reach the dialog.
        StartApp.idle(2000);
        // the failure shows in place of the spinner
        assertEquals(tasks.getString(R.string.dialog_ad_progress_load_failed),
                ((TextView) adDialog.findViewById(R.id.text_progress)).getText().toString());
        assertEquals(View.GONE, adDialog.findViewById(R.id.progress_bar).getVisibility());
        // No video played, so no points were added.
        assertEquals(points, AccountManager.getInstance().getLocalUserInfo().getTotalPoints());
        adDialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(adDialog.isShowing());
    }

    @Test
    public void failedRewardAdIsNotTimedOutAfterwards() {
        // A plain Activity with no app screen, so only the scheduler and its callback are
        // exercised.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        AdTaskScheduler.getInstance().loadRewardAd(activity, "slot", new AdProvider.RewardCallback() {
            public void onAdShow() { calls.add("show"); }
            public void onComplete(boolean complete) { calls.add("complete"); }
            public void onError(String msg) { calls.add("error"); }
            public void onTimeout() { calls.add("timeout"); }
        });
        // Any timeout posted on the main looper within 16 seconds would fire here, so a trailing
        // "timeout" would show up in the list.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // A list with one element prints as "[error]": the error came once, and neither show,
        // complete nor timeout followed it.
        assertEquals("[error]", calls.toString());
    }
}
