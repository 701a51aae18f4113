/*
 * Creates proxies of PendingIntentRecordRaw and PendingIntentRecordType through
 * SandboxReflection.create. It passes a record object for the raw interface, or null for the type
 * interface, which has no instance, with the strict flag set to false or true. getRecordClass
 * passes PendingIntentRecordRaw to ClassUtil.classReady and returns what that call gives back.
 */
package app.reflect;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

/**
 * 辅助应用代码，实现对 {@code com.android.server.am.PendingIntentRecord} 的访问
 * <p/>
 * 关于参数strict为true，可参见 {@link SandboxReflection#create(Class, Object, boolean)} 的文档
 */
public class PendingRecordAccess {

    public static PendingIntentRecordRaw createRecord(Object object) {
        return SandboxReflection.create(PendingIntentRecordRaw.class, object, false);
    }

    public static PendingIntentRecordRaw createRecordStrict(Object object) {
        return SandboxReflection.create(PendingIntentRecordRaw.class, object, true);
    }

    public static PendingIntentRecordType createStaticRecord() {
        return SandboxReflection.create(PendingIntentRecordType.class, null, false);
    }

    public static PendingIntentRecordType createStaticRecordStrict() {
        return SandboxReflection.create(PendingIntentRecordType.class, null, true);
    }

    public static Class getRecordClass() {
        return ClassUtil.classReady(PendingIntentRecordRaw.class);
    }
}
