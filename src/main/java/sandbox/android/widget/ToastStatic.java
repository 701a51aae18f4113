/*
 * Static accessors for the sService field of android.widget.Toast, returned by the no-argument
 * factories of BRToast.
 */
package sandbox.android.widget;

import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

@BClassNameNotProcess(value = "android.widget.Toast")
public interface ToastStatic {
    @BFieldNotProcess
    IInterface sService();

    /**
     * Returns the java.lang.reflect.Field itself rather than the field's value.
     */
    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_sService();

    /**
     * The parameter is Object, so the compiler does not enforce an IInterface here.
     */
    @BFieldSetNotProcess
    void _set_sService(Object value);
}
