/*
 * Shows a guide dialog that sends the user to the main activity, with a scrollable message and a
 * "no more remind" checkbox that is always shown. Checkbox changes are saved through
 * SpaceGamePersistent.saveNoMoreRemind. Showing the dialog, closing it and pressing "go" each send
 * an analytics event tagged with the popup name and the game name passed in.
 */
package cn.valnetia.gamemaster.space.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGamePersistent;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.brisario.viewcommon.dialog.BaseDialog;

public class SpaceGuideDialog extends BaseDialog implements View.OnClickListener {
    private final CheckBox noRemindCheckBox;
    private final TextView noMoreHintView;
    /**
     * Sent only as the game_name property of analytics events; a null value is passed on as it is.
     */
    private final String gameName;

    public SpaceGuideDialog(@NonNull Activity context, @NonNull String content, String gameName) {
        super(context, R.style.AppMainPageDialogTheme);
        this.gameName = gameName;
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_space_guide_layout, null);
        rootView.findViewById(R.id.exit).setOnClickListener(this);
        rootView.findViewById(R.id.space_guide_dialog_use).setOnClickListener(this);
        TextView contentView = rootView.findViewById(R.id.space_guide_dialog_content);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(content);
        noRemindCheckBox = rootView.findViewById(R.id.space_guide_dialog_no_remind_checkbox);
        // Runs on every change, including the toggle made in code by the hint label, so the saved
        // flag follows the box.
        noRemindCheckBox.setOnCheckedChangeListener(SpaceGuideDialog::onNoRemindChanged);
        noMoreHintView = rootView.findViewById(R.id.space_guide_dialog_no_more_hint);
        noMoreHintView.setOnClickListener(this);
        setContentView(rootView);
        setWindow(context);
        setCanceledOnTouchOutside(false);
    }

    private static void onNoRemindChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the general flag through saveNoMoreRemind, not the Meizu variant, so this dialog
        // and the Meizu one keep separate choices.
        SpaceGamePersistent.saveNoMoreRemind(isChecked);
    }

    /**
     * Sends one click event whose properties are popup_name, game_name and click_action; the
     * callers pass "close" or "go" as the action.
     */
    private void reportClickAction(String action) {
        SensorsStatistic.trackEventWhenReady(
                "app_popup_click_intercept_scenario",
                "popup_name", "XY_space_popup",
                "game_name", gameName,
                "click_action", action
        );
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                reportClickAction("close");
                dismiss();
                break;
            case R.id.space_guide_dialog_use:
                // Opens the main activity first, then records "go", then dismisses, so the event
                // is sent even though the dialog is about to close.
                SpaceDialogHelper.openMainActivity();
                reportClickAction("go");
                dismiss();
                break;
            // Toggling the hint only changes the checkbox, which saves the flag through its
            // listener; no click event is sent for it.
            case R.id.space_guide_dialog_no_more_hint:
                noRemindCheckBox.setChecked(!noRemindCheckBox.isChecked());
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The show event is sent after super.show(), once per call to show, so showing the same
        // dialog again reports again.
        SensorsStatistic.trackEventWhenReady(
                "app_popup_show_intercept_scenario",
                "popup_name", "XY_space_popup",
                "game_name", gameName
        );
    }
}
