/*
 * Declares class-name bindings for IHsmCoreService and its nested Stub, whose only declared member
 * is the static asInterface taking an IBinder.
 */
package sandbox.com.hihonor.android.hsm;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("com.hihonor.android.hsm.IHsmCoreService")
public interface IHsmCoreService {


    @BClassName("com.hihonor.android.hsm.IHsmCoreService$Stub")
    public static interface Stub {
        @BStaticMethod
        public android.os.IInterface asInterface(android.os.IBinder obj);
    }
}
