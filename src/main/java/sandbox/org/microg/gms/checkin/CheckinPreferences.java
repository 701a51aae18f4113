/*
 * Annotated declaration of the target class name and its two static methods, isEnabled and
 * setEnabled, each taking a Context.
 */
package sandbox.org.microg.gms.checkin;

import android.content.Context;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("org.microg.gms.checkin.CheckinPreferences")
public interface CheckinPreferences {

    @BStaticMethod
    Boolean isEnabled(Context context);

    @BStaticMethod
    void setEnabled(Context context, Boolean enabled);
}
