/*
 * Declares reflective accessors for the fields of the system pending-intent record key class named
 * in the annotation. Each of the eight fields has three methods: a getter marked BFieldNotProcess,
 * a setter marked BFieldSetNotProcess that takes Object, and a check method marked
 * BFieldCheckNotProcess that returns the java.lang.reflect.Field. Instances come from
 * PendingKeyAccess, which passes this interface and a target object to SandboxReflection.create.
 * The type and flags fields are read as boxed Integer.
 */
package app.reflect;

import android.content.Intent;
import android.os.IBinder;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BFieldCheckNotProcess;
import com.pelrevik.reflection.annotation.BFieldNotProcess;
import com.pelrevik.reflection.annotation.BFieldSetNotProcess;

import java.lang.reflect.Field;

/**
 * 对 {@code com.android.server.am.PendingIntentRecord.Key} 的二次反射接口
 */
@BClassNameNotProcess("com.android.server.am.PendingIntentRecord$Key")
public interface PendingIntentKeyRaw {

    @BFieldNotProcess
    Integer getType();

    @BFieldSetNotProcess
    void setType(Object value);

    @BFieldCheckNotProcess
    Field checkType();

    /**
     * activity and packageName use methods named after the field with _set_ and _check_ prefixes,
     * unlike the get/set/check names of the other fields.
     */
    @BFieldNotProcess
    IBinder activity();

    @BFieldSetNotProcess
    void _set_activity(Object value);

    @BFieldCheckNotProcess
    Field _check_activity();

    @BFieldNotProcess
    String getAction();

    @BFieldSetNotProcess
    void setAction(Object value);

    @BFieldCheckNotProcess
    Field checkAction();

    @BFieldNotProcess
    String getResolvedType();

    @BFieldSetNotProcess
    void setResolvedType(Object value);

    @BFieldCheckNotProcess
    Field checkResolvedType();

    @BFieldNotProcess
    Intent getRequestIntent();

    @BFieldSetNotProcess
    void setRequestIntent(Object value);

    @BFieldCheckNotProcess
    Field checkRequestIntent();

    @BFieldNotProcess
    String getResultWho();

    @BFieldSetNotProcess
    void setResultWho(Object value);

    @BFieldCheckNotProcess
    Field checkResultWho();

    @BFieldNotProcess
    Integer getFlags();

    @BFieldSetNotProcess
    void setFlags(Object value);

    @BFieldCheckNotProcess
    Field checkFlags();

    @BFieldNotProcess
    String packageName();

    @BFieldSetNotProcess
    void _set_packageName(Object value);

    @BFieldCheckNotProcess
    Field _check_packageName();
}
