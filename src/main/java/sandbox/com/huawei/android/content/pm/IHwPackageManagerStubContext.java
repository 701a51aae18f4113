/*
 * Empty receiver-bound view of the nested Stub class, returned by
 * BRIHwPackageManagerStub.get(receiver).
 */
package sandbox.com.huawei.android.content.pm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.huawei.android.content.pm.IHwPackageManager$Stub")
public interface IHwPackageManagerStubContext {}
