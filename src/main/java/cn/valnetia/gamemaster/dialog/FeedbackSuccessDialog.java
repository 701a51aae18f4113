/*
 * A confirmation dialog built on CenteredDialog with the dialog_feedback_success layout. It offers
 * setters for its title, its second title, and a custom button's text and click handler.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;

public class FeedbackSuccessDialog extends CenteredDialog {

    private final TextView titleView;
    private final TextView secondTitleView;
    private final TextView customButton;

    public FeedbackSuccessDialog(Activity activity) {
        super(activity, R.style.AppMainPageDialogTheme);
        // The layout has to be set before the findViewById calls below, or they would find no
        // views.
        setContentView(R.layout.dialog_feedback_success);
        titleView = findViewById(R.id.title);
        secondTitleView = findViewById(R.id.second_title);
        customButton = findViewById(R.id.custom_button);
    }

    public void setSecondTitleRes(@StringRes int textRes){
        secondTitleView.setText(textRes);
    }

    public void setTitleRes(@StringRes int textRes){
        titleView.setText(textRes);
    }

    /**
     * The listener is attached directly, and this class adds no dismiss of its own, so the
     * caller's listener decides whether the dialog closes.
     */
    public void setCustomButton(@StringRes int textRes, View.OnClickListener listener){
        customButton.setText(textRes);
        customButton.setOnClickListener(listener);
    }
}
