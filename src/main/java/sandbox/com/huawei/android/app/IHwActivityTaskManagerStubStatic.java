/*
 * Static view of the nested Stub class, which BRIHwActivityTaskManagerStub.get() builds with a
 * null receiver and no instance of the real class.
 */
package sandbox.com.huawei.android.app;

import android.os.IBinder;
import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("com.huawei.android.app.IHwActivityTaskManager$Stub")
public interface IHwActivityTaskManagerStubStatic {

    IInterface asInterface(IBinder obj);

    /**
     * Takes the same IBinder parameter as asInterface but is declared to yield a reflective
     * Method, not an IInterface.
     */
    @BMethodCheckNotProcess
    Method _check_asInterface(IBinder obj);
}
