package cn.valnetia.gamemaster.accelablility.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.accelablility.AccelAbilityDialog;

/**
 * The full result of a network-ability check in its dialog: close, check again (only while a
 * path is not on) and start, and a box to skip the check next time.
 */
public class AbilityDetailView extends AbilityView {

    private final CheckBox noRemindBox;
    private final View recheckButton;

    public AbilityDetailView(@NonNull Context context, @Nullable View parent,
                             @Nullable AbilityViewListener listener) {
        super(context, parent, R.layout.layout_accel_ability_detail);
        noRemindBox = findViewById(R.id.check_ability_no_remind);
        recheckButton = findViewById(R.id.button_ability_recheck);
        if (listener != null) {
            findViewById(R.id.button_ability_close).setOnClickListener(v -> listener.onChoice(AccelAbilityDialog.RESULT_CLOSE));
            recheckButton.setOnClickListener(v -> listener.onChoice(AccelAbilityDialog.RESULT_RECHECK));
            findViewById(R.id.button_ability_start).setOnClickListener(v -> listener.onChoice(AccelAbilityDialog.RESULT_START));
        }
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        // Checking again helps only when a path the phone has is not on.
        recheckButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isChecked() {
        return noRemindBox.isChecked();
    }
}
