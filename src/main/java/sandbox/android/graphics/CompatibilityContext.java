/*
 * Member-less marker; its annotation names the class for proxies that are bound to a target.
 */
package sandbox.android.graphics;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.graphics.Compatibility")
public interface CompatibilityContext {
}
