/*
 * Base dialog on a transparent theme that sets its layout and a fixed window size in dp while
 * being built, so subclasses can look up views right after the super call.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.DisplayUtil;

class SizedDialog extends Dialog {

    SizedDialog(@NonNull Activity activity, @LayoutRes int layoutResId, int width, int height) {
        super(activity, R.style.TransDialogTheme);
        setContentView(layoutResId);
        Window window = getWindow();
        // A width of 0 or less keeps the theme's size and ignores height as well; at density 3,
        // 320 by 316 dp become 960 by 948 px.
        if (window != null && width > 0) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DisplayUtil.dpToPx(activity, width);
            params.height = DisplayUtil.dpToPx(activity, height);
            window.setAttributes(params);
        }
    }
}
