/*
 * Declares reflective access to the key field of the system pending-intent record class: a getter,
 * a setter that takes Object, and a check method that returns the Field. PendingRecordAccess
 * creates the instances.
 */
package app.reflect;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

import java.lang.reflect.Field;

/**
 * 对 {@code com.android.server.am.PendingIntentRecord} 的二次反射接口
 */
@BClassNameNotProcess("com.android.server.am.PendingIntentRecord")
public interface PendingIntentRecordRaw {

    @BFieldNotProcess
    Object getKey();

    @BFieldSetNotProcess
    void setKey(Object value);

    @BFieldCheckNotProcess
    Field checkKeyField();
}
