/*
 * Covers the whole screen with a transparent, non-cancelable dialog. It takes every tap and
 * answers each one with a reminder toast, so nothing beneath it can be touched while it shows. It
 * goes away only when code dismisses it.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;

public class FullScreenAccelDialog extends BaseDialog {

    private View fullScreenView;

    public FullScreenAccelDialog(Activity context) {
        super(context, R.style.DialogTransparentTheme);
        setContentView(R.layout.dialog_accelerated_full_screen);
        // Neither the back key nor an outside touch closes it, so the owner must call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViews();
        bindClick();
    }

    private void bindClick() {
        fullScreenView.setOnClickListener(view -> onFullScreenClick(view));
    }

    private void findViews() {
        fullScreenView = findViewById(R.id.layout_full_screen);
    }

    /**
     * Ignores the view; every tap shows the same string resource toast.
     */
    private static void onFullScreenClick(View view) {
        ToastUtil.showStringResToast(R.string.activity_game_detail_accelerated_remind);
    }

    @Override
    public void onStart() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        final Display display = window.getWindowManager().getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // A dim amount of 0 leaves the content behind fully visible even though the dialog blocks
        // input.
        window.setDimAmount(0);
        DisplayUtil.setWindowLayout(window, metrics.widthPixels, metrics.heightPixels, Gravity.CENTER, 0);
    }
}
