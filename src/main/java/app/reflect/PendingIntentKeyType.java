package app.reflect;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

/**
 * 对 {@code com.android.server.am.PendingIntentRecord.Key} 类的类型接口
 * <p/>
 * 用作 {@link com.pelrevik.reflection.SandboxReflection#create(Class, Object, boolean)} 的第一参数，实现对源类型的访问
 */
@BClassNameNotProcess("com.android.server.am.PendingIntentRecord$Key")
public interface PendingIntentKeyType {
}
