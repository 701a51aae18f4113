/*
 * Empty receiver-bound view of the nested Stub class, returned by
 * BRIHwActivityTaskManagerStub.get(receiver).
 */
package sandbox.com.huawei.android.app;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.huawei.android.app.IHwActivityTaskManager$Stub")
public interface IHwActivityTaskManagerStubContext {}
