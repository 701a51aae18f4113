/*
 * Shows a guide dialog with scrollable text that sends the user to the permission settings screen.
 * When showRemind is non-zero, it also shows a "no more remind" checkbox and hint label. Every
 * change to the checkbox is written straight to SpaceGamePersistent through the static listener.
 * The hint label toggles the checkbox, so both the box and the label save through that one path.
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
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.space.bean.SpaceGamePersistent;

import com.brisario.viewcommon.dialog.BaseDialog;

public class MeizuGuideDialog extends BaseDialog implements View.OnClickListener {

    private final CheckBox noRemindCheckBox;
    private final TextView noMoreHintView;

    public MeizuGuideDialog(@NonNull Activity context, @NonNull String content, int showRemind) {
        super(context, R.style.AppMainPageDialogTheme);

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_space_meizu_layout, null);

        rootView.findViewById(R.id.exit).setOnClickListener(this);
        rootView.findViewById(R.id.space_guide_dialog_use).setOnClickListener(this);
        TextView contentView = rootView.findViewById(R.id.space_guide_dialog_content);
        // ScrollingMovementMethod lets long content scroll inside the TextView instead of being
        // cut off.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(content);

        noRemindCheckBox = rootView.findViewById(R.id.space_guide_dialog_no_remind_checkbox);
        // The listener runs on every checked change, including the ones made in code at the
        // hint-label click, so the saved flag always matches the box.
        noRemindCheckBox.setOnCheckedChangeListener(MeizuGuideDialog::onNoRemindChanged);
        // Only a showRemind of exactly 0 hides the checkbox and its label; any other value,
        // negatives included, shows both.
        noRemindCheckBox.setVisibility(showRemind == 0 ? View.GONE : View.VISIBLE);
        noMoreHintView = rootView.findViewById(R.id.space_guide_dialog_no_more_hint);
        noMoreHintView.setVisibility(showRemind == 0 ? View.GONE : View.VISIBLE);
        noMoreHintView.setOnClickListener(this);
        setContentView(rootView);
        setWindow(context);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Saves the Meizu-specific flag through saveNoMoreRemindMeizu; the checked state is saved as
     * it is.
     */
    private static void onNoRemindChanged(CompoundButton buttonView, boolean isChecked) {
        SpaceGamePersistent.saveNoMoreRemindMeizu(isChecked);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                dismiss();
                break;
            case R.id.space_guide_dialog_use:
                // Opens the permission settings from the dialog's own context, then closes the
                // dialog.
                PermissionsManager.openPermissionSettings(getContext());
                dismiss();
                break;
            case R.id.space_guide_dialog_no_more_hint:
                // Flips the checkbox rather than saving directly, which fires onNoRemindChanged
                // and saves the new value.
                noRemindCheckBox.setChecked(!noRemindCheckBox.isChecked());
                break;
        }
    }

}
