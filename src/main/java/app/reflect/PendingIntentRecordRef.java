/*
 * Declares reflective getters, marked BField, for the system pending-intent record and its nested
 * key class. getKey returns the key as Object. PendingIntentKeyRef reads the same eight key fields
 * as PendingIntentKeyRaw, but returns type and flags as primitive int and has no setters or field
 * checks.
 */
package app.reflect;

import android.content.Intent;
import android.os.IBinder;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BField;

/**
 * 对 {@code com.android.server.am.PendingIntentRecord} 类的反射访问
 */
@BClassName("com.android.server.am.PendingIntentRecord")
public interface PendingIntentRecordRef {

    @BField
    Object getKey();

    @BClassName("com.android.server.am.PendingIntentRecord$Key")
    interface PendingIntentKeyRef {

        @BField
        int getType();

        @BField
        IBinder activity();

        @BField
        String getAction();

        @BField
        String getResolvedType();

        @BField
        Intent getRequestIntent();

        @BField
        String getResultWho();

        @BField
        int getFlags();

        @BField
        String packageName();
    }
}
