/*
 * Abstract base for dialogs anchored to the bottom of the screen. The subclass supplies the
 * content view, and this class sizes the window to just under the screen's shorter side.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.dialog.BaseDialog;

/** 底部弹出式的弹框的抽象基类. */
public abstract class ActionSheetDialog extends BaseDialog {

    protected Activity activity;

    protected View contentView;

    public ActionSheetDialog(@NonNull Activity activity) {
        super(activity, R.style.ActionSheetDialogTheme);
        this.activity = activity;
        initContent();
    }

    /**
     * This runs inside the constructor, so a subclass's createContentView is called before that
     * subclass's own field initializers and constructor body. It may only use state this base
     * class has already set, such as activity.
     */
    private void initContent() {
        contentView = createContentView();
        setContentView(contentView);
        if (getWindow() != null) {
            applyLayout(getWindow());
        }
    }

    /** 创建内容视图。由子类实现. */
    abstract View createContentView();

    private void applyLayout(Window window) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Using the shorter side keeps the width the same in portrait and landscape. For a 1080 by
        // 2340 screen the width is 1080 minus 50, which is 1030 pixels.
        int width = Math.min(dm.widthPixels, dm.heightPixels) - 50;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // With bottom gravity, y is an offset up from the bottom edge, leaving a 10 pixel gap.
        lp.y = 10;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
    }
}
