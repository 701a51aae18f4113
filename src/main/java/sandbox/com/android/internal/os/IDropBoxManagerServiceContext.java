/*
 * An empty instance-side interface tagged with the IDropBoxManagerService class name.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.android.internal.os.IDropBoxManagerService")
public interface IDropBoxManagerServiceContext {

}
