package cn.valnetia.gamemaster.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.ActivityWebLimitLoading;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A job queued while the user logs in from the common login entry (the returning-user page) runs once the user is
 * logged in: it opens its page, and only once.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void reactivationPageOpensOnceAfterLogin() throws Exception {
        StartApp.startServer(new File("target/server-state-login-jobs"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        Application app = RuntimeEnvironment.getApplication();
        // As on a phone, only activities the manifest declares can be started.
        shadowOf(app).checkActivities(true);

        LoginNavigator.loginWithAccount(main, null);
        StartApp.logIn("13800000031");
        // What ReturningUserHelper queues for a returning user, then what the login dialog runs as it closes.
        LoginJobDispatcher.addTodoJob(LoginJobDispatcher.JOB_REACTIVATION);
        LoginJobDispatcher.handleTodoJobs();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWebLimitLoading.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra(ActivityWebLimitLoading.EXTRA_URL).endsWith("/app_information/#/reactivationshow"));
        assertTrue(!Robolectric.buildActivity(ActivityWebLimitLoading.class, opened).setup().get().isFinishing());

        shadowOf(app).clearNextStartedActivities();
        LoginJobDispatcher.handleTodoJobs();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
