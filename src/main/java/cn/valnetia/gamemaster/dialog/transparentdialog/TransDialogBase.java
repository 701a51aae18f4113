/*
 * Base for the transparent dialogs: it applies the transparent theme, sets the content layout and
 * sizes the window from dp values converted to pixels.
 */
package cn.valnetia.gamemaster.dialog.transparentdialog;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * 透明对话框的基类
 */
public class TransDialogBase extends BaseDialog {

    protected TransDialogBase(@NonNull Activity activity, @LayoutRes int layoutResID, int widthDp, int heightDp) {
        super(activity, R.style.TransDialogTheme);
        setContentView(layoutResID);

        // 调整对话框大小
        Window window = getWindow();
        // A widthDp of zero or less leaves the window at its default size, even if heightDp is
        // given; heightDp itself is never checked.
        if (window != null && widthDp > 0) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtil.dpToPx(activity, widthDp);
            lp.height = DisplayUtil.dpToPx(activity, heightDp);
            window.setAttributes(lp);
        }
    }
}
