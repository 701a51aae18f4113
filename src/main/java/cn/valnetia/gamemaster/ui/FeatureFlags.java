/*
 * Sets a view's height by editing its existing layout params and reapplying them; the view must
 * already have layout params.
 */
package cn.valnetia.gamemaster.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small view helpers of the screens.
 */
public class FeatureFlags {

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
