package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.dialog.transparentdialog.TransDialogBase;

/**
 * The one-time tip over the manage bar of "my games": a transparent full-screen dialog whose tip
 * sits at the bar's height. A tap anywhere closes it; once shown it is not shown again.
 */
public class TipDialogHelper {

    private TipDialogHelper() {
    }

    /**
     * @param y the bar's top below the status bar, in px
     */
    public static void show(@NonNull Activity activity, int y) {
        TipDialog dialog = new TipDialog(activity, y);
        dialog.show();
        ConfigManager.getInstance().setBit47();
    }

    private static class TipDialog extends TransDialogBase {

        TipDialog(@NonNull Activity activity, int y) {
            super(activity, R.layout.dialog_my_game_manage_tip, 0, 0);
            Window window = getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            View tip = findViewById(R.id.my_game_manage_tip);
            ((ViewGroup.MarginLayoutParams) tip.getLayoutParams()).topMargin = y;
            findViewById(R.id.my_game_manage_tip_root).setOnClickListener(v -> dismiss());
        }
    }
}
