/*
 * A centered prompt with one message line and a single confirm button, whose text and action are
 * supplied by the caller.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;

/** 加速提示框. */
public class AccelPromptDialog extends CenteredDialog {

    ViewGroup messageLayout;

    private final TextView mainMessage;

    private final TextView confirmButton;

    public AccelPromptDialog(Activity context) {
        this(context, R.style.AppMainPageDialogTheme);
    }

    public AccelPromptDialog(@NonNull Activity context, int theme) {
        super(context, theme);

        // The layout must be set before the lookups below, which search the dialog's content.
        setContentView(R.layout.dialog_accel_prompt);

        messageLayout = findViewById(R.id.layout_message);
        mainMessage = findViewById(R.id.main_message);
        confirmButton = findViewById(R.id.button_confirm);
    }

    /**
     * Replaces any earlier text and listener. Clicking the button does not close the dialog unless
     * the given listener does.
     */
    public void setConfirmButton(@StringRes int textRes, View.OnClickListener listener) {
        confirmButton.setText(textRes);
        confirmButton.setOnClickListener(listener);
    }

    /**
     * A null message leaves the text view empty.
     */
    public void setMainMessage(@Nullable String message) {
        mainMessage.setText(message);
    }
}
