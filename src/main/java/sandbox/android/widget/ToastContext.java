/*
 * Instance-bound proxy type for android.widget.Toast that declares no members.
 */
package sandbox.android.widget;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess(value = "android.widget.Toast")
public interface ToastContext {
}
