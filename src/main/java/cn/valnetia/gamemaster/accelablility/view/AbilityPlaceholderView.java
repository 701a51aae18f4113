package cn.valnetia.gamemaster.accelablility.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * The short result of a network-ability check, shown in a page's placeholder: no choices.
 */
public class AbilityPlaceholderView extends AbilityView {

    public AbilityPlaceholderView(@NonNull Context context, @Nullable View parent) {
        super(context, parent, R.layout.layout_accel_ability_simple);
    }
}
