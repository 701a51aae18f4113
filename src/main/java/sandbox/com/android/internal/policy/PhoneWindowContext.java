/*
 * An empty instance-side interface tagged with the PhoneWindow$WindowManagerHolder class name.
 */
package sandbox.com.android.internal.policy;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.android.internal.policy.PhoneWindow$WindowManagerHolder")
public interface PhoneWindowContext {

}
