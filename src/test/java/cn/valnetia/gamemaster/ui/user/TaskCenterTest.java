/*
 * Checks the task centre against a server started fresh for each test, with the phone number
 * logged in to the main screen before each test and logged out after. One test walks from the
 * exchange centre to the task list and follows the first task's "go"; one watches the task manager
 * reload after a logout; one stores forty task records and reads them back. Pages opened by the
 * app are only recorded by Robolectric, so each one is brought up by StartApp.launch from the
 * intent taken with getNextStartedActivity.
 */
package cn.valnetia.gamemaster.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.task.TaskNeedReportRecord;
import cn.valnetia.gamemaster.task.TaskRecordStore;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeCenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


/**
 * The task centre against the replacement server: reached from the exchange centre's "earn points", it lists the
 * server's tasks with their points, and a task's "go" takes the user where the task is done (the home tab).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {

    private static final String PHONE = "13800000004";

    /**
     * Set by startApp before every test; the tests use it as the starting page and as the Context
     * for the record store.
     */
    private Activity main;

    @Before
    public void startApp() throws Exception {
        File stateDir = new File("target/server-state-task-test");
        // Removing state.json means the server is not handed state saved by an earlier run in this
        // directory.
        new File(stateDir, "state.json").delete();
        StartApp.startServer(stateDir);
        main = StartApp.logInToMain(PHONE);
    }

    @After
    public void stopServer() {
        StartApp.logOutAndStop();
    }

    @Test
    public void tasksLoadAndGoLeadsToTheTask() throws Exception {
        UiUtils.startActivity(main, ActivityExchangeCenter.class);
        // UiUtils.startActivity only records the intent here; launch builds the exchange centre
        // from that intent.
        Activity center = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityExchangeCenter.class.getName());
        center.findViewById(R.id.text_button).performClick();
        Activity tasks = StartApp.launch(shadowOf(center).getNextStartedActivity(), ActivityTaskCenter.class.getName());
        ListView list = tasks.findViewById(android.R.id.list);
        // The tasks arrive asynchronously, so the test waits for at least three rows before
        // reading row 0.
        StartApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        // A null convertView makes the adapter inflate a fresh row bound to item 0, the daily
        // sign-in task.
        View signIn = list.getAdapter().getView(0, null, list);
        assertEquals("每日签到", ((TextView) signIn.findViewById(R.id.task_center_name)).getText().toString());
        assertEquals("+10", ((TextView) signIn.findViewById(R.id.task_center_points)).getText().toString());

        signIn.findViewById(R.id.task_center_go).performClick();
        Intent next = shadowOf(tasks).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The -1 default makes the check fail if the "go" intent has no tab extra at all.
        assertEquals(ActivityMain.TAB_HOME, next.getIntExtra(ActivityMain.EXTRA_COMMON_JUMP_HOME_FRAGMENT_POSITION, -1));
    }

    @Test
    public void logoutRequestsTheTasksAgain() throws Exception {
        StartApp.waitUntil(() -> !UserTaskManager.getInstance().getAllTasks().isEmpty());
        // The idle lets callbacks from the first load run before the listener is added, so the
        // flag can only be set by the reload that the logout triggers.
        StartApp.idle(500);
        // A one-element array because the anonymous listener can only capture an effectively final
        // local.
        boolean[] loaded = {false};
        UserTaskManager.getInstance().addListener(new UserTaskManager.TaskListener() {
            public void onStatusChanged(boolean isSuccess) {
                loaded[0] = isSuccess;
            }

            public void onTaskListChanged() {
            }
        });
        AccountManager.logout(AccountManager.LogoutReason.USER_CLICK_EXIT);
        StartApp.idle(3000);
        StartApp.waitUntil(() -> loaded[0]);
    }

    @Test
    public void storedTaskRecordsPastOneKilobyteAllReload() {
        TaskRecordStore store = TaskRecordStore.getInstance();
        store.clearRecords(main);
        // Forty records are added; finding both the first and the last after the reload shows none
        // was lost at either end.
        for (int i = 0; i < 40; i++) {
            store.addRecord(main, new TaskNeedReportRecord("stored-task-" + i, 1, System.currentTimeMillis()));
        }
        store.reloadRecords(main);
        assertNotNull(store.findRecord("stored-task-0"));
        assertNotNull(store.findRecord("stored-task-39"));
    }
}
