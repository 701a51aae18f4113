/*
 * Empty instance-side view of the same class; it declares no members.
 */
package sandbox.org.microg.gms.checkin;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("org.microg.gms.checkin.CheckinPreferences")
public interface CheckinPreferencesContext {
}
