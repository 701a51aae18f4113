/*
 * A card for the stable mode, built on AbstractAccelModeCard. It is laid out like the athletics
 * card: a "use" button, an in-use icon, a warning icon and a question icon, all found in the
 * inflated stable layout. Clicking "use" goes through the shared onCardClick, the warning opens
 * the stable-mode prompt, and the question sends an advanced-mode QA statistic and opens FAQ item
 * QA2. bindMode sets the selection when the given mode is stable. Deselection hides the warning,
 * while showing it is left to setWarningVisible.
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
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityFAQDetailH5;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.AccelerateDialogManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.dalvolin.common.data.Constants;

/**
 * 稳定加速模式组件
 */
public class StableAccelModeCard extends AbstractAccelModeCard {

    private boolean selected = false;
    /**
     * Held as a plain View; only its visibility and click listener are used.
     */
    private View usingButton;
    private ImageView onIcon;
    private ImageView warningIcon;

    public StableAccelModeCard(@NonNull Context context) {
        this(context, null);
    }

    public StableAccelModeCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public StableAccelModeCard(@NonNull Activity activity) {
        super(activity);
    }

    /**
     * Every click listener is attached here, during construction by way of setupViews.
     */
    private void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_accel_mode_stable_testb, this, true);
        usingButton = view.findViewById(R.id.using_layout_accel_mode_testb);
        this.onIcon = view.findViewById(R.id.on_using_layout_accel_mode_stable_testb);
        View question = view.findViewById(R.id.question_layout_accel_mode_stable_testb);
        question.setOnClickListener(this::onQuestionClick);
        warningIcon = view.findViewById(R.id.warning_layout_accel_mode_stable_testb);
        warningIcon.setOnClickListener(this::onWarningClick);
        usingButton.setOnClickListener(this::onCardClick);
    }

    /**
     * Selected shows the in-use icon and hides "use"; unselected does the reverse and also forces
     * the warning off.
     */
    private void updateSelection(boolean selected) {
        this.selected = selected;
        this.onIcon.setVisibility(
                selected ? View.VISIBLE : View.GONE
        );
        this.usingButton.setVisibility(
                selected ? View.GONE : View.VISIBLE
        );
        if (!selected) {
            this.warningIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the prompt for the stable mode only when a usable Activity is held.
     */
    private void onWarningClick(View view) {
        final Activity activity = getActivity();
        if (UiUtils.isActivityGone(activity)) return;
        AccelerateDialogManager.getInstance().showAccelPromptForMode(activity, Constants.AccelMode.ACCEL_MODE_STABLE, true);
    }

    private void onQuestionClick(View view) {
        // add click statistic
        UmengStatistic.sendEvent(getContext(), UmengStatistic.StatisticEvent.PAGE_MODE_ADVANCED_QA_CLICK, "qa_click_b");
        // The FAQ base URL is followed directly by the query, which names item QA2.
        final String url = String.format("%spage=faqdesc&item=QA2", WebUrls.getFaqBaseUrl(getContext()));
        ActivityWeb.startWebPageWithClass(getContext(), url, ActivityFAQDetailH5.class, R.string.button_frequently_asked_question);
    }

    @Override
    public void bindMode(@NonNull Constants.AccelMode selectedMode) {
        // Only the stable mode selects this card; every other mode clears the selection.
        final boolean isStableMode = selectedMode == Constants.AccelMode.ACCEL_MODE_STABLE;
        this.updateSelection(isStableMode);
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
        return Constants.AccelMode.ACCEL_MODE_STABLE;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setWarningVisible(boolean visible) {
        // Can show the warning even on an unselected card, until the next deselection hides it.
        warningIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
