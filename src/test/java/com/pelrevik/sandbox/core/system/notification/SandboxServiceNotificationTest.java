/*
 * Drives the sandbox's foreground service under Robolectric. The test pumps the main looper so the
 * application's start work runs, takes the service start that work requested, and runs the service
 * through create and a start command to read its foreground notification. It also checks that
 * NotificationHelper.start queues no new start while the service runs or once notifications are
 * turned off. Finally it checks that a service created with no stored notification shows one on
 * its next start command.
 */
package com.pelrevik.sandbox.core.system.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The sandbox's keep-alive service: started with the app, it runs in the foreground with its ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class SandboxServiceNotificationTest {

    @Test
    public void theSandboxServiceRunsInTheForegroundFromTheAppsStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling runs the work posted during the application's start, which includes the service
        // start that is read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SandboxServiceNotification.class.getName(), started.getComponent().getClassName());
        // the system creates the service, which goes to the foreground with the notification the helper built
        ServiceController<SandboxServiceNotification> controller = Robolectric.buildService(SandboxServiceNotification.class, started);
        // Flags 0 and start id 1, as for a first plain start.
        SandboxServiceNotification service = controller.create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("sandbox", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((shown.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertTrue(SandboxServiceNotification.isRunning());

        // while it runs, another start request starts nothing
        SandboxServiceNotification.NotificationHelper.start(app, 1, "notification_channel_id_01", "sandbox", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no further service start was queued after the earlier one was taken off.
        assertNull(shadowOf(app).getNextStartedService());
        controller.destroy();

        // without notification permission the service is not started
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        SandboxServiceNotification.NotificationHelper.start(app, 1, "notification_channel_id_01", "sandbox", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aServiceRecreatedWithoutItsNotificationShowsItOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the start from the app's launch off the queue, so the next start read is the
        // helper's.
        shadowOf(app).getNextStartedService();
        // the system recreates the service while no notification is stored
        SandboxServiceNotification.setNotification(null);
        // Built without an intent; the intent is supplied later through withIntent, just before
        // the start command.
        ServiceController<SandboxServiceNotification> controller = Robolectric.buildService(SandboxServiceNotification.class).create();

        SandboxServiceNotification.NotificationHelper.start(app, 1, "notification_channel_id_01", "sandbox", "");
        shadowOf(Looper.getMainLooper()).idle();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertEquals("sandbox", shadowOf(controller.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        controller.destroy();
    }
}
