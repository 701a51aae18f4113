package sandbox.com.android.internal;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

/**
 * Static mapping of com.android.internal.R$styleable; it declares no members.
 */
@BClassNameNotProcess(value = "com.android.internal.R$styleable")
public interface RstyleableStatic {
}
