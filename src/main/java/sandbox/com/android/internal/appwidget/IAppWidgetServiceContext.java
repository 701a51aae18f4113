/*
 * Empty interface tagged with the appwidget IAppWidgetService name for instance-bound handles.
 */
package sandbox.com.android.internal.appwidget;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess(value = "com.android.internal.appwidget.IAppWidgetService")
public interface IAppWidgetServiceContext {
}
