/*
 * Base dialog that subclasses style as a bottom sheet by calling applyWindowStyle after setting
 * their content view.
 */
package cn.valnetia.gamemaster.accelablility;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.dialog.BaseDialog;

public class BottomDialog extends BaseDialog {

    public BottomDialog(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    protected void applyWindowStyle(Context context) {
        Window win = getWindow();
        if (win != null) {
            win.setWindowAnimations(R.style.anim_dialog_bottom);
            WindowManager.LayoutParams params = win.getAttributes();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The width is the shorter screen side, so a 1080 by 2340 display gives 1080 in either
            // orientation.
            params.width = Math.min(dm.widthPixels, dm.heightPixels);
            win.setGravity(Gravity.BOTTOM);
            win.setAttributes(params);
        }
        // The back key cancels the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

}
