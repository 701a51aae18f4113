/*
 * An empty instance-side interface tagged with the IVibratorService class name.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.os.IVibratorService")
public interface IVibratorServiceContext {

}
