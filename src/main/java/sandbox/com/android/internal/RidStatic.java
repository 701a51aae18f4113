package sandbox.com.android.internal;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

/**
 * Static mapping of com.android.internal.R$id; it declares no members.
 */
@BClassNameNotProcess(value = "com.android.internal.R$id")
public interface RidStatic {
}
