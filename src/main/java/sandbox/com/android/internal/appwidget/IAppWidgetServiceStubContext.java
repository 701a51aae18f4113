/*
 * Empty interface naming the nested IAppWidgetService$Stub class; BRIAppWidgetServiceStub binds it
 * to instances.
 */
package sandbox.com.android.internal.appwidget;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess(value = "com.android.internal.appwidget.IAppWidgetService$Stub")
public interface IAppWidgetServiceStubContext {
}
