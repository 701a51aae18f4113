/*
 * Maps PhoneWindow$WindowManagerHolder by class name through @BClassName and exposes its static
 * sWindowManager field.
 */
package sandbox.com.android.internal.policy;

import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticField;

@BClassName(value = "com.android.internal.policy.PhoneWindow$WindowManagerHolder")
public interface PhoneWindow {

    /**
     * A static field accessor, so no instance is needed.
     */
    @BStaticField
    IInterface sWindowManager();
}
