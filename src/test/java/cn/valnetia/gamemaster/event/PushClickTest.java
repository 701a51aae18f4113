/*
 * Feeds push payloads straight into the offline-push screen, as a tapped notification would, and
 * checks where each one leads. The body extra is a JSON object whose inner body holds title, text,
 * after_open and custom. custom is either a plain page word or an escaped JSON string of its own.
 * Three tests first start the app to its main screen; the last leaves it closed and expects the
 * message page to come up through the app's start.
 */
package cn.valnetia.gamemaster.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityMessage;
import cn.valnetia.gamemaster.ui.ActivityOfflinePush;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A tapped push notification (delivered by a vendor channel) opens the page its custom field names: at once with the
 * app running (and the push is kept in the message centre), after the app's start when it was closed; a body that is
 * not JSON opens nothing and ends the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void notificationClickOpensItsPage() throws Exception {
        Application app = startToMain();

        // custom names the message centre as a plain word. That routes to the message page, and
        // the push is also stored as the centre's newest message.
        Intent click = new Intent(app, ActivityOfflinePush.class).putExtra("body", "{\"body\":{\"title\":\"Weekend event\","
                + "\"text\":\"Double points\",\"after_open\":\"go_custom\",\"custom\":\"messagecenter\"}}");
        ActivityOfflinePush push = Robolectric.buildActivity(ActivityOfflinePush.class, click).setup().get();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMessage.class.getName(), opened.getComponent().getClassName());
        MessageCenter.Message2 newest = MessageCenter.getInstance().getStore().getAt(0);
        assertEquals("Weekend event", newest.title);
        assertEquals(MessageCenter.Message2.TYPE_PLAIN, newest.type);
        assertTrue(push.isFinishing());
    }

    @Test
    public void jsonPushWithoutTheFullScreenKeyOpensItsPage() throws Exception {
        Application app = startToMain();

        // custom here holds a second JSON object, escaped twice: once for the Java string and once
        // inside the outer JSON. With pushType http and no full-screen key, the main screen opens
        // and keeps the URL for its in-app browser.
        Intent click = new Intent(app, ActivityOfflinePush.class).putExtra("body", "{\"body\":{\"title\":\"Weekend event\","
                + "\"text\":\"Double points\",\"after_open\":\"go_custom\","
                + "\"custom\":\"{\\\"pushType\\\":\\\"http\\\",\\\"targetUrl\\\":\\\"https://www.example.com/event\\\"}\"}}");
        Robolectric.buildActivity(ActivityOfflinePush.class, click).setup();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.example.com/event", PushManager.getInstance().getPushOpenInternalBrowserUrl());
    }

    @Test
    public void notificationWithABodyThatIsNotJsonEndsItsScreen() throws Exception {
        StartApp.startServer(new File("target/server-state-test"));
        StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        // A body that is not JSON cannot be parsed, and the screen must finish itself.
        Intent click = new Intent(RuntimeEnvironment.getApplication(), ActivityOfflinePush.class)
                .putExtra("body", "Weekend event: double points");
        assertTrue(Robolectric.buildActivity(ActivityOfflinePush.class, click).setup().get().isFinishing());
    }

    @Test
    public void notificationClickWithTheAppClosedOpensItsPageAfterTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startServer(new File("target/server-state-test"));
        // No launcher start here: the click alone must lead, through the app's start, to the
        // message page.
        Intent click = new Intent(app, ActivityOfflinePush.class).putExtra("body", "{\"body\":{\"title\":\"Weekend event\","
                + "\"text\":\"Double points\",\"after_open\":\"go_custom\",\"custom\":\"messagecenter\"}}");
        assertEquals(ActivityMessage.class, StartApp.launch(click, ActivityMessage.class.getName()).getClass());
    }

    private static Application startToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startServer(new File("target/server-state-test"));
        StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        // Each call pops one started intent, so the loop empties the queue of everything the start
        // opened. Each test then sees only what its push opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own pages are behind us
        }
        return app;
    }
}
