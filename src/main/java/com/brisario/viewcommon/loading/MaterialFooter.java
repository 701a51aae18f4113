package com.brisario.viewcommon.loading;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

/**
 * The turning indicator at the foot of a list while more items load, in the list's colours.
 */
public class MaterialFooter extends LoadingProgress {

    public MaterialFooter(Context context) {
        super(context);
    }

    public MaterialFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The indicator takes the first colour. */
    public void setColorSchemeColors(int... colors) {
        if (colors.length > 0) {
            setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }
}
