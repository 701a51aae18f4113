/*
 * Header row for one group of packages, labelled install or uninstall, with a check box that
 * selects the whole group. bind sets the label and decides whether the all-check box can be used.
 * User changes reach an OnAllCheckListener together with the group's type and counts.
 */
package cn.valnetia.gamemaster.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.view.UnrepeatbaleClickCheckBox;

public class TypeHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView typeText;
    private UnrepeatbaleClickCheckBox allCheckBox;

    @Nullable
    private OnAllCheckListener listener;

    public interface OnAllCheckListener {
        /**
         * Gets the same counts and type that were passed to bind.
         */
        void onAllChecked(boolean checked, String type, int itemCount, int maxCheckedItemCount);
    }

    public void setListener(OnAllCheckListener listener) {
        this.listener = listener;
    }

    public TypeHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        this.typeText = itemView.findViewById(R.id.type);
        this.allCheckBox = itemView.findViewById(R.id.all_check_box);
    }

    public void bind(final int itemCount, final int maxCheckedItemCount, final String type, boolean checked) {

        // A type other than these two keeps whatever label the view already had.
        if ("install".equals(type)) {
            typeText.setText(R.string.package_type_instll);
        }
        if ("uninstall".equals(type)) {
            typeText.setText(R.string.package_type_uninstll);
        }
        // When the group has more items than may be checked, for example 12 items with a limit of
        // 10, the box is forced off and disabled. No new listener is attached in that case.
        if (itemCount > maxCheckedItemCount) {
            allCheckBox.setOnCheckedChangeListener(null);
            allCheckBox.setChecked(false);
            allCheckBox.setEnabled(false);
        } else {
            allCheckBox.setEnabled(true);
            // The listener is detached while the stored state is applied, so binding does not
            // report a change.
            allCheckBox.setOnCheckedChangeListener(null);
            allCheckBox.setChecked(checked);
            allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (listener != null) {
                        listener.onAllChecked(isChecked, type, itemCount, maxCheckedItemCount);
                    }
                }
            });
        }
    }
}
