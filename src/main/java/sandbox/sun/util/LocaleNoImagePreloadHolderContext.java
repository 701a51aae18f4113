/*
 * Empty instance-side view of Locale$NoImagePreloadHolder; it declares no members.
 */
package sandbox.sun.util;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("java.util.Locale$NoImagePreloadHolder")
public interface LocaleNoImagePreloadHolderContext {
}
