package sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.Icon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sandbox.android.aps.BRIHwApsManagerStub;
import sandbox.android.graphics.drawable.BRIcon;
import sandbox.android.graphics.drawable.IconContext;
import sandbox.android.os.BRServiceManager;

/** The app's reflection wrappers over hidden platform members: fields, static methods, and a class the phone lacks. */
@RunWith(RobolectricTestRunner.class)
public class ReflectionWrappersTest {

    @Test
    public void wrappersReachHiddenMembersAndAnswerNullForMissingClasses() {
        Icon icon = Icon.createWithResource("com.example.deepdive", 5);
        IconContext fields = BRIcon.get(icon);
        assertEquals(Integer.valueOf(5), fields.mInt1());
        assertEquals("com.example.deepdive", fields.mString1());
        fields._set_mInt1(7);
        assertEquals(7, icon.getResId());
        assertNotNull(fields._check_mType());

        assertNotNull(BRServiceManager.get()._check_getService("activity"));

        // the Huawei APS service class is not on this phone
        assertNull(BRIHwApsManagerStub.getRealClass());
        assertNull(BRIHwApsManagerStub.get().asInterface(null));
    }
}
