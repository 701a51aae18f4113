/*
 * A static-side view of PhoneWindow$WindowManagerHolder covering its sWindowManager field. Through
 * it the field can be read as an IInterface, looked up as a Field, or overwritten.
 */
package sandbox.com.android.internal.policy;

import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

import java.lang.reflect.Field;

@BClassNameNotProcess("com.android.internal.policy.PhoneWindow$WindowManagerHolder")
public interface PhoneWindowStatic {

    /**
     * Reads the current sWindowManager value.
     */
    @BFieldNotProcess
    IInterface sWindowManager();
    /**
     * Returns the reflected Field object for sWindowManager.
     */
    @BFieldCheckNotProcess
    public Field _check_sWindowManager();
    /**
     * Replaces sWindowManager with obj, which is typed as Object rather than IInterface.
     */
    @BFieldSetNotProcess
    public void _set_sWindowManager(Object obj);
}
