/*
 * Writes the cutout mode into the given window parameters; it only takes effect once those
 * parameters are applied to a window.
 */
package cn.valnetia.gamemaster.ui;

import android.view.WindowManager;

public final class DisplayCutoutHelper {

    public static void setDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }

}
