/*
 * Creates proxies of PendingIntentKeyRaw and PendingIntentKeyType through
 * SandboxReflection.create. It passes a key object for the raw interface, or null for the type
 * interface, which has no instance, with strict set to false or true. getKeyClass passes
 * PendingIntentKeyRaw to ClassUtil.classReady and returns what that call gives back.
 */
package app.reflect;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

/**
 * 辅助应用代码，实现对 {@code com.android.server.am.PendingIntentRecord.Key} 的访问
 * <p/>
 * 关于参数strict为true，可参见 {@link SandboxReflection#create(Class, Object, boolean)} 的文档
 */
public class PendingKeyAccess {

    public static PendingIntentKeyRaw createKey(Object object) {
        return SandboxReflection.create(PendingIntentKeyRaw.class, object, false);
    }

    public static PendingIntentKeyRaw createKeyStrict(Object object) {
        return SandboxReflection.create(PendingIntentKeyRaw.class, object, true);
    }

    public static PendingIntentKeyType createStaticKey() {
        return SandboxReflection.create(PendingIntentKeyType.class, null, false);
    }

    public static PendingIntentKeyType createStaticKeyStrict() {
        return SandboxReflection.create(PendingIntentKeyType.class, null, true);
    }

    public static Class getKeyClass() {
        return ClassUtil.classReady(PendingIntentKeyRaw.class);
    }
}
