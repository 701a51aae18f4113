package cn.valnetia.gamemaster.accelablility.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;

import java.util.Map;

/**
 * The result of a network-ability check, shown in place of the parent's content: the score, one
 * row per path (key) with its state, and a hint by mode.
 */
public abstract class AbilityView extends FrameLayout {

    /**
     * Told which of AccelAbilityDialog's RESULT_* values the user chose.
     */
    public interface AbilityViewListener {

        void onChoice(int choice);
    }

    /**
     * The hint of each mode: 0 all paths ready, 1 a path is not on, 2 no dual Wi-Fi on this
     * phone, 3 no mobile data beside Wi-Fi on this phone.
     */
    private static final int[] MODE_TIPS = {
            R.string.accel_ability_mode_good,
            R.string.accel_ability_mode_wrong,
            R.string.accel_ability_mode_no_dual_wifi,
            R.string.accel_ability_mode_no_mobile,
    };

    /**
     * The label of each path key: 0 the network, 1 dual Wi-Fi, 2 mobile data, 3 Wi-Fi with mobile
     * data, 4 dual Wi-Fi with mobile data.
     */
    private static final int[] OPTION_LABELS = {
            R.string.accel_ability_option_network,
            R.string.accel_ability_option_dual_wifi,
            R.string.accel_ability_option_mobile,
            R.string.accel_ability_option_wifi_mobile,
            R.string.accel_ability_option_dual_wifi_mobile,
    };

    private final TextView scoreText;
    private final LinearLayout optionList;
    private final TextView tipsText;

    protected AbilityView(@NonNull Context context, @Nullable View parent, int layoutResId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResId, this, true);
        scoreText = findViewById(R.id.text_ability_score);
        optionList = findViewById(R.id.layout_ability_options);
        tipsText = findViewById(R.id.text_ability_tips);
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
            ((ViewGroup) parent).addView(this);
        }
    }

    public void setScore(int score) {
        scoreText.setText(getContext().getString(R.string.accel_ability_score, score));
    }

    /**
     * @param options path key to its state (NetworkStateHelper.STATE_*), in the order shown
     */
    public void setOptions(@NonNull Context context, @NonNull Map<Integer, Integer> options) {
        optionList.removeAllViews();
        for (Map.Entry<Integer, Integer> option : options.entrySet()) {
            TextView row = new TextView(context);
            row.setText(context.getString(OPTION_LABELS[option.getKey()]) + ": " + context.getString(stateText(option.getValue())));
            optionList.addView(row);
        }
    }

    public void setMode(int mode) {
        tipsText.setText(MODE_TIPS[mode]);
    }

    /**
     * Whether the user asked not to be checked again; only the full view asks.
     */
    public boolean isChecked() {
        return false;
    }

    /**
     * Takes the view out of its parent.
     */
    public void release() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    private static int stateText(int state) {
        switch (state) {
            case NetworkStateHelper.STATE_GOOD:
                return R.string.accel_ability_state_good;
            case NetworkStateHelper.STATE_BAD:
                return R.string.accel_ability_state_bad;
            default:
                return R.string.accel_ability_state_none;
        }
    }
}
