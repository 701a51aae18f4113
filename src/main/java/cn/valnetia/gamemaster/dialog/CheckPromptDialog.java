/*
 * Builds a centered dialog on the base class's root view and shows its check box as an opt-in
 * prompt with a green circle selector, grey text and left padding. Callers set the label and a
 * checked-change listener after construction. Outside taps do not cancel it. It dismisses itself
 * when it loses window focus while the inherited dismissLocked flag is set.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

@Deprecated
public class CheckPromptDialog extends StyledDialog {

    private final CheckBox promptCheckBox;
    private static final int PROMPT_TEXT_SIZE_SP = 14;

    public CheckPromptDialog(Activity activity) {
        super(activity);
        this.setContentView(rootView);
        // The check box is looked up in the inherited rootView right after that view becomes the
        // content, so a layout without R.id.check_prompt makes the next line throw.
        promptCheckBox = rootView.findViewById(R.id.check_prompt);
        promptCheckBox.setVisibility(View.VISIBLE);
        promptCheckBox.setButtonDrawable(R.drawable.checkbox_green_circle_selector);
        promptCheckBox.setTextSize(PROMPT_TEXT_SIZE_SP);
        promptCheckBox.setTextColor(UiUtils.getColorById(R.color.color_ACB4C4));
        promptCheckBox.setPadding((int) (UiUtils.getDimensionById(R.dimen.space_size_6)), 0, 0, 0);
        Window window = getWindow();
        if (window != null) {
            // For example, a 1080×2340 screen gives a width of 972 px, so the dialog fits in
            // either orientation.
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // set dialog's width to 90% of the shorter screen side
            params.width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The constructor has already dereferenced this final field, so the null check here never
     * skips. The text and the listener are both replaced on each call.
     */
    public void setPromptText(int resId, CompoundButton.OnCheckedChangeListener listener) {
        if (promptCheckBox != null) {
            promptCheckBox.setText(resId);
            promptCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setPromptListener(CompoundButton.OnCheckedChangeListener listener) {
        if (promptCheckBox != null) {
            promptCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus, for example when another window comes on top, closes the dialog only while
        // dismissLocked is set.
        if (dismissLocked && !hasFocus) {
            dismiss();
        }
    }
}
