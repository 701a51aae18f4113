/*
 * Declares no members; its annotation alone names the class that BRICredentialManager.get(Object)
 * targets.
 */
package sandbox.android.credentials;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.credentials.ICredentialManager")
public interface ICredentialManagerContext {
}
