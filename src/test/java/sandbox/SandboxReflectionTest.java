package sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.drawable.Icon;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sandbox.android.ddm.BRDdmHandleAppName;
import sandbox.android.graphics.drawable.BRIcon;
import sandbox.org.microg.gms.checkin.BRCheckinPreferences;

/** The reflection layer under the sandbox, through the app's own wrappers of hidden classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SandboxReflectionTest {

    @Test
    public void readsWritesAndChecksAHiddenField() {
        Icon icon = Icon.createWithContentUri(Uri.parse("content://game/icon"));
        assertEquals(Integer.valueOf(4), BRIcon.get(icon).mType());
        BRIcon.get(icon)._set_mInt1(7);
        assertEquals(Integer.valueOf(7), BRIcon.get(icon).mInt1());
        assertNotNull(BRIcon.get(icon)._check_mString1());
    }

    @Test
    public void callsAHiddenStaticMethod() throws Exception {
        BRDdmHandleAppName.get().setAppName("space.game", 0);
        Object names = Class.forName("android.ddm.DdmHandleAppName").getMethod("getNames").invoke(null);
        assertEquals("space.game", names.getClass().getMethod("getAppName").invoke(names));
    }

    @Test
    public void aMissingClassAnswersNullOrThrowsWhenStrict() {
        assertNull(BRCheckinPreferences.getRealClass());
        assertNull(BRCheckinPreferences.get().isEnabled(RuntimeEnvironment.getApplication()));
        try {
            BRCheckinPreferences.getWithException().isEnabled(RuntimeEnvironment.getApplication());
            fail("a missing class must throw when strict");
        } catch (Exception expected) {
            // the strict form reports the missing class
        }
    }
}
