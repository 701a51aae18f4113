/*
 * Empty interface naming ISmtOpsService; BRISmtOpsService.get() requests it with a null target.
 */
package sandbox.com.android.internal.app;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess(value = "com.android.internal.app.ISmtOpsService")
public interface ISmtOpsServiceStatic {
}
