/*
 * Declares no members, so Icon's fields are reached only through IconContext.
 */
package sandbox.android.graphics.drawable;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.graphics.drawable.Icon")
public interface IconStatic {
}
