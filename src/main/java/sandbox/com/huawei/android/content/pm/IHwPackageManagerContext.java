/*
 * Empty receiver-bound view of the annotated class, returned by BRIHwPackageManager.get(receiver).
 */
package sandbox.com.huawei.android.content.pm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.huawei.android.content.pm.IHwPackageManager")
public interface IHwPackageManagerContext {}
