/*
 * Builds a dialog with no title whose message goes into its own main_content text view. The
 * message, gravity, color and size setters are overridden or added so that they all write to that
 * view.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;

public class MainContentDialog extends StyledDialog {

    private final TextView mainContent;

    public MainContentDialog(Activity activity) {
        super(activity);
        View contentView = inflateCustomView(R.layout.dialog_no_title_main_content);
        mainContent = contentView.findViewById(R.id.main_content);
        hideTitle();
    }

    public void setContentColor(@ColorInt int color) {
        mainContent.setTextColor(color);
    }

    public void setContentTextSize(float textSize) {
        // TextView.setTextSize(float) reads the value as scaled sp, not pixels.
        mainContent.setTextSize(textSize);
    }

    @Override
    public void setMessageRes(@StringRes int messageResId) {
        mainContent.setText(messageResId);
    }

    @Override
    public void setMessage(CharSequence message) {
        mainContent.setText(message);
    }

    @Override
    public void setMessageGravity(int gravity) {
        mainContent.setGravity(gravity);
    }
}
