/*
 * Opens the push message page the way the message centre does, through ActivityJpushMessage.start
 * from a bare host activity. The page is then built from the captured intent, and the title and
 * text given to start must reach the window title and the content view.
 */
package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A push message (message centre type 5) opens its page with its title and text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityJpushMessageTest {

    @Test
    public void showsTitleAndText() {
        android.app.Activity messageCentre = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityJpushMessage.start(messageCentre, "Maintenance", "Servers restart at 02:00");
        // start only records the intent on the host's shadow; building the page from that intent
        // carries its extras as a real launch would.
        Intent intent = Shadows.shadowOf(messageCentre).getNextStartedActivity();
        ActivityJpushMessage activity = Robolectric.buildActivity(ActivityJpushMessage.class, intent).setup().get();
        assertEquals("Maintenance", activity.getTitle().toString());
        assertEquals("Servers restart at 02:00", ((TextView) activity.findViewById(R.id.text_content)).getText().toString());
    }
}
