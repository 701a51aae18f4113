/*
 * Instance proxy type for com.android.internal.R$layout, with no declared members.
 */
package sandbox.com.android.internal;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess(value = "com.android.internal.R$layout")
public interface RlayoutContext {
}
