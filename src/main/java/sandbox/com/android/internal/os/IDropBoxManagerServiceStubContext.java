/*
 * An empty instance-side interface tagged with the IDropBoxManagerService$Stub class name.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.android.internal.os.IDropBoxManagerService$Stub")
public interface IDropBoxManagerServiceStubContext {

}
