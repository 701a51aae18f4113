/*
 * Shows a dialog explaining a failed account bind. setFailMessage chooses one of four string
 * templates from hasBindHistory and phone, puts name into it, and hides the secondary message when
 * there is no bind history.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;

public class BindFailDialog extends StyledDialog {

	private final TextView mainMessageView;
	private final TextView subMessageView;

	public BindFailDialog(Activity activity) {
		super(activity);
		View contentView = this.inflateCustomView(R.layout.dialog_bind_fail_of_has_bind_history_layout);
		mainMessageView = contentView.findViewById(R.id.bind_fail_main_message);
		subMessageView = contentView.findViewById(R.id.bind_fail_sub_message);
	}

	public void setFailMessage(Activity activity, String name, boolean hasBindHistory,
							   boolean phone) {
		String messageTemplate;
		if (hasBindHistory) {
			messageTemplate = activity.getResources().getString(phone ?
					R.string.has_bind_history_bind_phone_fail_dialog_message :
					R.string.has_bind_history_bind_third_part_fail_dialog_message);
		} else {
			messageTemplate = activity.getResources().getString(phone ?
					R.string.other_bind_phone_fail_dialog_message :
					R.string.other_bind_third_part_fail_dialog_message);
			// Nothing in this class makes the view visible again, so a later call with
			// hasBindHistory true still leaves it hidden.
			this.subMessageView.setVisibility(View.GONE);
		}
		// The template's format placeholder receives name.
		mainMessageView.setText(String.format(messageTemplate, name));
	}
}
