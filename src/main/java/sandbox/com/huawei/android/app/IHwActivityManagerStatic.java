/*
 * Empty static view, which BRIHwActivityManager.get() creates with a null receiver.
 */
package sandbox.com.huawei.android.app;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.huawei.android.app.IHwActivityManager")
public interface IHwActivityManagerStatic {}
