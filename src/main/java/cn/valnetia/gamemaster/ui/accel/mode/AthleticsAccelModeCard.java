/*
 * A card for the athletics mode, built on AbstractAccelModeCard. initView inflates the layout,
 * keeps the "use" button, the in-use icon and the warning icon, and wires three clicks: "use"
 * switches mode through onCardClick, warning opens a mode prompt, and question opens an FAQ page.
 * bindMode turns the currently selected mode into a true or false selection for this card.
 * Selection swaps the "use" button for the in-use icon. The warning icon is only shown through
 * setWarningVisible and is hidden again on deselection.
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

import com.brisario.viewcommon.textview.DalvolinTextView;
import com.dalvolin.common.data.Constants;

/**
 * 顶配加速模式组件
 */
public class AthleticsAccelModeCard extends AbstractAccelModeCard {

    /**
     * Selection state read by isModeSelected; bindMode updates it and nothing else does.
     */
    private boolean selected = false;
    private DalvolinTextView usingButton;
    private ImageView onIcon;
    private ImageView warningIcon;

    public AthleticsAccelModeCard(@NonNull Context context) {
        this(context, null);
    }

    public AthleticsAccelModeCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AthleticsAccelModeCard(@NonNull Activity activity) {
        super(activity);
    }

    /**
     * Called from setupViews inside the superclass constructor, so these view fields are set
     * before any bindMode call.
     */
    private void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_accel_mode_athletics_testb, this, true);
        onIcon = view.findViewById(R.id.on_using_layout_accel_mode_athletics_testb);
        warningIcon = view.findViewById(R.id.warning_layout_accel_mode_athletics_testb);
        ImageView question = view.findViewById(R.id.question_layout_accel_mode_athletics_testb);
        usingButton = view.findViewById(R.id.using_layout_accel_mode_testb);
        usingButton.setOnClickListener(this::onCardClick);
        warningIcon.setOnClickListener(this::onWarningClick);
        question.setOnClickListener(this::onQuestionClick);
    }

    /**
     * Exactly one of the "use" button and the in-use icon is visible: selected shows the icon,
     * unselected shows the button.
     */
    private void updateSelection(boolean selected) {
        this.selected = selected;
        this.usingButton.setVisibility(
                selected ? View.GONE : View.VISIBLE
        );
        this.onIcon.setVisibility(
                selected ? View.VISIBLE : View.GONE
        );
        // A selected card keeps whatever warning state setWarningVisible last gave it, while an
        // unselected card always loses its warning.
        if (!selected) {
            this.warningIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the Activity from the Activity constructor; otherwise UiUtils.isActivityGone decides
     * and the prompt may not open.
     */
    private void onWarningClick(View view) {
        final Activity activity = getActivity();
        if (UiUtils.isActivityGone(activity)) return;
        AccelerateDialogManager.getInstance().showAccelPromptForMode(activity, Constants.AccelMode.ACCEL_MODE_ATHLETICS, true);
    }

    private void onQuestionClick(View view) {
        // add click statistic
        UmengStatistic.sendEvent(getContext(), UmengStatistic.StatisticEvent.PAGE_MODE_PROFESSIONAL_QA_CLICK, "qa_click_b");
        // The FAQ base URL is followed directly by the page and item query, so this card opens
        // item QA3.
        final String url = String.format("%spage=faqdesc&item=QA3", WebUrls.getFaqBaseUrl(getContext()));
        ActivityWeb.startWebPageWithClass(getContext(), url, ActivityFAQDetailH5.class, R.string.button_frequently_asked_question);
    }

    @Override
    public void bindMode(@NonNull Constants.AccelMode selectedMode) {
        // Any mode other than athletics, the stable mode for example, deselects this card.
        final boolean isAthleticsMode = selectedMode == Constants.AccelMode.ACCEL_MODE_ATHLETICS;
        this.updateSelection(isAthleticsMode);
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
        return Constants.AccelMode.ACCEL_MODE_ATHLETICS;
    }

    @Override
    public boolean isAvailable() {
        // This card can always be chosen.
        return true;
    }

    @Override
    public void setWarningVisible(boolean visible) {
        warningIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
