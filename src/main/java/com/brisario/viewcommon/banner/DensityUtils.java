package com.brisario.viewcommon.banner;

import android.content.Context;

public class DensityUtils {

    /** dp to pixels for the context's screen density, rounded. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
