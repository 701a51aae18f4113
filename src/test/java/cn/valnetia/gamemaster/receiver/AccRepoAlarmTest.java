/*
 * Checks the daily report alarm armed when the app starts. The scheduled alarm must fall within
 * the next day. Firing it must post notification 111, which opens the accel report, on days when
 * the scheduler says a report is due, and none otherwise. Either way a scheduled alarm must remain
 * for the next run.
 */
package cn.valnetia.gamemaster.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.tools.AlarmScheduler;
import cn.valnetia.gamemaster.ui.ActivityAccEffectReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily accel report: the app's start arms the noon alarm; when it fires, the report notification is posted. */
@RunWith(RobolectricTestRunner.class)
public class AccRepoAlarmTest {

    @Test
    public void noonAlarmPostsTheReportNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm is expected to exist before the test does anything, because starting the
        // application is what arms it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        long now = System.currentTimeMillis();
        // The trigger time must be in the future and at most one day ahead.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);

        // Fires the alarm's operation at once instead of waiting for its trigger time; the idle
        // that follows lets the receiver's work run.
        alarms.fireAlarm(alarm);
        StartApp.idle(200);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(111);
        // The assertion branches on the scheduler's own due-today decision, so the test passes on
        // days with and without a report.
        if (AlarmScheduler.shouldReportToday()) {
            assertNotNull(notification);
            assertEquals(ActivityAccEffectReport.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        } else {
            // a Monday (GMT+8) not after a recorded Sunday: no report is due
            assertNull(notification);
        }
        // armed again for the next noon
        assertNotNull(alarms.getNextScheduledAlarm());
    }
}
