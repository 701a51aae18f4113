/*
 * Declares read access to the static sService field of android.widget.Toast, typed as IInterface.
 */
package sandbox.android.widget;

import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticField;

@BClassName(value = "android.widget.Toast")
public interface Toast {
    @BStaticField
    IInterface sService();
}
