/*
 * Static-member proxy type for android.widget.RemoteViews, declaring no accessors.
 */
package sandbox.android.widget;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess(value = "android.widget.RemoteViews")
public interface RemoteViewsStatic {
}
