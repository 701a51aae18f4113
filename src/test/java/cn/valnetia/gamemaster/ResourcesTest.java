/*
 * Under Robolectric, checks one layout's id against a fixed number, then inflates that layout and
 * expects its text view to resolve by id.
 */
package cn.valnetia.gamemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource pipeline: aapt's table, at the numbers the hand-written R gives, inflates under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void inflatesAnOwnLayoutAndFindsItsViewById() {
        // A changed numbering fails here, with both values shown, before inflation could fail less
        // clearly.
        assertEquals(0x7f0c0026, R.layout.acc_riot_item);
        // A null parent makes inflate return the layout's own root view.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.acc_riot_item, null);
        assertTrue(root.findViewById(R.id.textview_content) instanceof TextView);
    }
}
