package sandbox.android.widget;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

/**
 * Instance-side mapping of android.widget.RemoteViews; it declares no members.
 */
@BClassNameNotProcess(value = "android.widget.RemoteViews")
public interface RemoteViewsContext {
}
