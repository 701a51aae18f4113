/*
 * An empty instance-side interface tagged with the IUserManager$Stub class name.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.os.IUserManager$Stub")
public interface UserManagerStubContext {

}
