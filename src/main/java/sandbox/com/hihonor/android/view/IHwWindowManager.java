/*
 * Declares class-name bindings for IHwWindowManager and its nested Stub, whose only declared
 * member is the static asInterface taking an IBinder.
 */
package sandbox.com.hihonor.android.view;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("com.hihonor.android.view.IHwWindowManager")
public interface IHwWindowManager {


    @BClassName("com.hihonor.android.view.IHwWindowManager$Stub")
    public static interface Stub {
        @BStaticMethod
        public android.os.IInterface asInterface(android.os.IBinder obj);
    }
}
