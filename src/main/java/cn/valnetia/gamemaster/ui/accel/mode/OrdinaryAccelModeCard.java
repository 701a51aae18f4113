/*
 * A card for the ordinary mode, built on AbstractAccelModeCard. It has only a "use" button, which
 * switches mode through the shared onCardClick, and an in-use icon. bindMode compares the given
 * mode with the ordinary mode and shows either the icon (selected) or the button (not selected).
 * The card has no warning icon and no FAQ link, so setWarningVisible does nothing.
 */
package cn.valnetia.gamemaster.ui.accel.mode;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.textview.DalvolinTextView;
import com.dalvolin.common.data.Constants;

/**
 * 普通加速模式组件
 */
public class OrdinaryAccelModeCard extends AbstractAccelModeCard {

    private boolean selected = false;
    private DalvolinTextView usingButton;
    private ImageView onIcon;

    public OrdinaryAccelModeCard(@NonNull Context context) {
        this(context, null);
    }

    public OrdinaryAccelModeCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrdinaryAccelModeCard(@NonNull Activity activity) {
        super(activity);
    }

    /**
     * Runs during construction by way of setupViews; the "use" button's click goes to the base
     * class's switch-and-report handler.
     */
    private void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_accel_mode_ordinary_testb, this, true);
        this.usingButton = view.findViewById(R.id.using_layout_accel_mode_ordinary_testb);
        this.usingButton.setOnClickListener(this::onCardClick);
        this.onIcon = view.findViewById(R.id.on_using_layout_accel_mode_ordinary_testb);
    }

    /**
     * The comparison is done here rather than in bindMode. Passing the ordinary mode sets selected
     * to true, hides the button and shows the icon; any other mode does the opposite.
     */
    private void updateSelection(Constants.AccelMode selectedMode) {
        this.selected = selectedMode == Constants.AccelMode.ACCEL_MODE_ORDINARY;
        this.usingButton.setVisibility(
                this.selected ? View.GONE : View.VISIBLE
        );
        this.onIcon.setVisibility(
                this.selected ? View.VISIBLE : View.GONE
        );
    }

    @Override
    public void bindMode(@NonNull Constants.AccelMode selectedMode) {
        this.updateSelection(selectedMode);
    }

    @Override
    void setupViews() {
        this.initView();
    }

    @Override
    public boolean isModeSelected() {
        return selected;
    }

    @NonNull
    @Override
    public Constants.AccelMode getAccelMode() {
        return Constants.AccelMode.ACCEL_MODE_ORDINARY;
    }

    @Override
    public boolean isAvailable() {
        // This card can always be chosen.
        return true;
    }

    /**
     * No warning view exists in this layout, so the call is ignored.
     */
    @Override
    public void setWarningVisible(boolean visible) {
    }
}
