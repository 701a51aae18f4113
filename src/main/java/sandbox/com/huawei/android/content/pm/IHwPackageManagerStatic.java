/*
 * Empty static view, which BRIHwPackageManager.get() creates with a null receiver.
 */
package sandbox.com.huawei.android.content.pm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.huawei.android.content.pm.IHwPackageManager")
public interface IHwPackageManagerStatic {}
