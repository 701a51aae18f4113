/*
 * Static accessors for nine Integer fields of com.android.internal.R$drawable: popup_top,
 * popup_center, popup_bottom and popup_full, each in _dark and _bright forms, plus
 * popup_bottom_medium. Every field gets the same three methods. The plain method reads the value,
 * the _check_ method returns the reflective Field, and the _set_ method takes an Object to write.
 */
package sandbox.com.android.internal;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

@BClassNameNotProcess(value = "com.android.internal.R$drawable")
public interface RdrawableStatic {
    /**
     * Values come back boxed as Integer, the type every read accessor here declares.
     */
    @BFieldNotProcess
    Integer popup_bottom_bright();

    /**
     * Gives callers the java.lang.reflect.Field object itself rather than the value it holds.
     */
    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_popup_bottom_bright();

    /**
     * The parameter is Object, so passing something other than an Integer still compiles; no type
     * is enforced at this layer.
     */
    @BFieldSetNotProcess
    void _set_popup_bottom_bright(Object value);

    @BFieldNotProcess
    Integer popup_bottom_dark();

    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_popup_bottom_dark();

    @BFieldSetNotProcess
    void _set_popup_bottom_dark(Object value);

    /**
     * popup_bottom_medium has no _dark or _bright counterpart, unlike the other eight fields.
     */
    @BFieldNotProcess
    Integer popup_bottom_medium();

    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_popup_bottom_medium();

    @BFieldSetNotProcess
    void _set_popup_bottom_medium(Object value);

    @BFieldNotProcess
    Integer popup_center_bright();

    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_popup_center_bright();

    @BFieldSetNotProcess
    void _set_popup_center_bright(Object value);

    @BFieldNotProcess
    Integer popup_center_dark();

    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_popup_center_dark();

    @BFieldSetNotProcess
    void _set_popup_center_dark(Object value);

    @BFieldNotProcess
    Integer popup_full_bright();

    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_popup_full_bright();

    @BFieldSetNotProcess
    void _set_popup_full_bright(Object value);

    @BFieldNotProcess
    Integer popup_full_dark();

    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_popup_full_dark();

    @BFieldSetNotProcess
    void _set_popup_full_dark(Object value);

    @BFieldNotProcess
    Integer popup_top_bright();

    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_popup_top_bright();

    @BFieldSetNotProcess
    void _set_popup_top_bright(Object value);

    @BFieldNotProcess
    Integer popup_top_dark();

    @BFieldCheckNotProcess
    java.lang.reflect.Field _check_popup_top_dark();

    @BFieldSetNotProcess
    void _set_popup_top_dark(Object value);
}
