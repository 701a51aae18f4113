/*
 * Confirmation dialog built on StyledDialog, with scrollable content text and an optional "no
 * remind" row that holds a checkbox. Tapping anywhere on the row flips the checkbox, which fires
 * whatever listener setCheckedListener registered, so callers learn the choice through that
 * listener rather than by reading the box.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class NoRemindDialog extends StyledDialog {

    private final CheckBox checkBox;
    private final View noRemindView;
    private final TextView noRemindText;
    private final TextView contentText;

    public NoRemindDialog(Activity activity) {
        super(activity);
        View customView = inflateCustomView(R.layout.dialog_common_radio_button);
        checkBox = customView.findViewById(R.id.checkbox_dialog_common_radio_button);
        // checkBox has to be assigned first because this call dereferences it.
        setCheckBoxBackground(R.drawable.checkbox_green_circle_selector);
        noRemindView = customView.findViewById(R.id.view_no_remind);
        noRemindText = customView.findViewById(R.id.view_no_remind_tv);
        contentText = customView.findViewById(R.id.content_dialog_common_radio_button);
        // Lets text longer than the view's height be scrolled within it.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        noRemindView.setOnClickListener(v1 -> toggleCheckBox(v1));
    }

    private void toggleCheckBox(View view) {
        this.checkBox.setChecked(!this.checkBox.isChecked());
    }

    public void setConfirmButton(@NonNull String title, @NonNull DialogInterface.OnClickListener listener) {
        setPositiveButton(title, listener);
    }

    public void setCheckBoxBackground(@DrawableRes int id) {
        this.checkBox.setBackground(UiUtils.getDrawableById(getActivity(), id));
    }

    public void setContent(@NonNull String content) {
        this.contentText.setText(content);
    }

    /**
     * Hides or shows the row; a null or empty label leaves the row's current text in place.
     */
    public void setNoRemind(boolean show, String noRemindStr) {
        this.noRemindView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(noRemindStr)) {
            this.noRemindText.setText(noRemindStr);
        }
    }

    public void setCheckedListener(@NonNull CompoundButton.OnCheckedChangeListener listener) {
        this.checkBox.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void styleButton(View button) {
        if (!button.isClickable()) {
            button.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        }
    }
}
