/*
 * Empty interface naming IAppWidgetService; BRIAppWidgetService.get() requests it with a null
 * target.
 */
package sandbox.com.android.internal.appwidget;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess(value = "com.android.internal.appwidget.IAppWidgetService")
public interface IAppWidgetServiceStatic {
}
