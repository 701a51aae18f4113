/*
 * Describes Icon's three instance fields through annotations: mType and mInt1 as int, mString1 as
 * String.
 */
package sandbox.android.graphics.drawable;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BField;

@BClassName("android.graphics.drawable.Icon")
public interface Icon {

    @BField()
    int mType();

    @BField()
    int mInt1();

    @BField()
    String mString1();
}
