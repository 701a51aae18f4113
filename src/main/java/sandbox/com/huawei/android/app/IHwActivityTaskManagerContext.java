/*
 * Empty receiver-bound view of the annotated class, returned by
 * BRIHwActivityTaskManager.get(receiver).
 */
package sandbox.com.huawei.android.app;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.huawei.android.app.IHwActivityTaskManager")
public interface IHwActivityTaskManagerContext {}
