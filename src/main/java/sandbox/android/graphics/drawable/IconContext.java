/*
 * Instance-bound view of Icon's fields mType, mInt1 and mString1. Each field has a getter, a _set_
 * writer that takes Object, and a _check_ method that returns the Field.
 */
package sandbox.android.graphics.drawable;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

import java.lang.reflect.Field;

@BClassNameNotProcess("android.graphics.drawable.Icon")
public interface IconContext {



    /**
     * Returns Integer, where Icon declares int.
     */
    @BFieldNotProcess
    Integer mType();

    /**
     * The parameter is Object, so nothing here checks the value against the field's int type.
     */
    @BFieldSetNotProcess
    void _set_mType(Object object);


    @BFieldCheckNotProcess
    Field _check_mType();

    @BFieldNotProcess
    Integer mInt1();

    @BFieldSetNotProcess
    void _set_mInt1(Object object);


    @BFieldCheckNotProcess
    Field _check_mInt1();

    @BFieldNotProcess
    String mString1();

    @BFieldSetNotProcess
    void _set_mString1(Object object);


    @BFieldCheckNotProcess
    Field _check_mString1();
}
