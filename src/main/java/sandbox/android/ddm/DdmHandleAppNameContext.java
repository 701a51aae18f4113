/*
 * Declares no members; only the annotation ties it to DdmHandleAppName.
 */
package sandbox.android.ddm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.ddm.DdmHandleAppName")
public interface DdmHandleAppNameContext {
}
