/*
 * An empty static-side interface tagged with the android.os.UserManager class name.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.os.UserManager")
public interface UserManagerStatic {

}
