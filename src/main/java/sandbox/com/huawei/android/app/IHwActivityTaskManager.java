/*
 * Declares the reflection binding for the named task manager interface, whose nested Stub exposes
 * one static asInterface call that maps an IBinder to an IInterface.
 */
package sandbox.com.huawei.android.app;

import android.os.IBinder;
import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("com.huawei.android.app.IHwActivityTaskManager")
public interface IHwActivityTaskManager {

    @BClassName("com.huawei.android.app.IHwActivityTaskManager$Stub")
    interface Stub {

        @BStaticMethod
        IInterface asInterface(IBinder obj);
    }
}
