package com.brisario.viewcommon.loading;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loading indicator at the foot of a list while more items load.
 */
public class MaterialFooter extends LoadingProgress {

    public MaterialFooter(Context context) {
        super(context);
    }

    public MaterialFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
