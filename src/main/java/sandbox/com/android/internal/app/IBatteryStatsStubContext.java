/*
 * Empty interface naming the nested IBatteryStats$Stub class; BRIBatteryStatsStub binds it.
 */
package sandbox.com.android.internal.app;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess(value = "com.android.internal.app.IBatteryStats$Stub")
public interface IBatteryStatsStubContext {
}
