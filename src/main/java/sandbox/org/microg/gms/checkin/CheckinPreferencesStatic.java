/*
 * Static-side interface that BRCheckinPreferences turns into a proxy. It mirrors isEnabled and
 * setEnabled, with setEnabled returning Void, and pairs each with a _check_ method of the same
 * parameters that returns a java.lang.reflect.Method.
 */
package sandbox.org.microg.gms.checkin;

import android.content.Context;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("org.microg.gms.checkin.CheckinPreferences")
public interface CheckinPreferencesStatic {

    //********************************************
    //==============Methods
    Boolean isEnabled(Context context);

    Void setEnabled(Context context, Boolean enabled);

    //********************************************
    //==============Check Methods
    @BMethodCheckNotProcess
    Method _check_isEnabled(Context context);

    @BMethodCheckNotProcess
    Method _check_setEnabled(Context context, Boolean enabled);

}
