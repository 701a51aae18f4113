/*
 * A base card for choosing an acceleration mode; subclasses supply the layout, the mode they stand
 * for and how selection is drawn. Each constructor first applies dp-based padding and then calls
 * setupViews, so subclass views are inflated while the superclass constructor is still running. A
 * click routed to onCardClick reports a statistics event for the card's mode and then asks
 * AccelModeManager to switch to that mode, but only when an Activity is held and
 * UiUtils.isActivityGone does not reject it.
 */
package cn.valnetia.gamemaster.ui.accel.mode;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.data.Constants;

import java.util.Map;

/**
 * 加速模式组件的基类，用于统一处理组件的通用事件
 */
public abstract class AbstractAccelModeCard extends ConstraintLayout {
    /**
     * Padding sizes in dp for the start, end and bottom edges; setPadding turns them into pixels
     * for the current display.
     */
    private static final int PADDING_START = 13;
    private static final int PADDING_END = 12;
    private static final int PADDING_BOTTOM = 10;

    /**
     * Set only by the Activity constructor, so cards built from a plain Context return null from
     * getActivity.
     */
    private Activity activity;

    public AbstractAccelModeCard(@NonNull Context context) {
        this(context, null);
    }

    public AbstractAccelModeCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Padding is applied before setupViews; setupViews runs before the subclass's own field
        // initializers, so a subclass field given an initializer is reset after its views are
        // bound.
        setPadding(context);
        setupViews();
    }

    /**
     * The only constructor that records an Activity, which onCardClick and the warning handlers
     * need in order to act.
     */
    public AbstractAccelModeCard(@NonNull Activity activity) {
        super(activity, null);
        this.activity = activity;
        setPadding(activity);
        setupViews();
    }

    /**
     * 对布局组件的后续初始化
     */
    abstract void setupViews();

    /**
     * 组装数据，绑定每个模式的展示个性化信息
     *
     * @param selectedMode 选中的模式
     */
    public abstract void bindMode(@NonNull Constants.AccelMode selectedMode);

    /**
     * 判断是否选中
     *
     * @return 是否为选中状态
     */
    public abstract boolean isModeSelected();

    /**
     * 获取当前的加速模式
     *
     * @return 加速模式
     */
    @NonNull
    public abstract Constants.AccelMode getAccelMode();

    /**
     * 判断用户是否可以选中
     *
     * @return 是否可选中
     */
    public abstract boolean isAvailable();

    /**
     * 设置警告按钮是否可见
     *
     * @param visible 是否可见
     */
    public abstract void setWarningVisible(boolean visible);

    /**
     * Shared click handler that subclasses attach to their "use" button; it does nothing if the
     * held Activity is gone.
     */
    void onCardClick(View view) {
        final Activity activity = this.getActivity();
        if (UiUtils.isActivityGone(activity)) return;
        // The click is reported before the switch, so the event is recorded under the mode this
        // card stands for.
        reportClick(activity);
        AccelModeManager.getInstance().switchMode(activity, getAccelMode());
    }

    private void reportClick(@NonNull Activity activity) {
        Map<String, String> params = UmengStatistic.getAccelerationParams();
        String buttonType;
        final Constants.AccelMode accelMode = this.getAccelMode();
        // Maps this card's mode to the button_click value, so a click on the stable card sends
        // "click_stable_mode"; any other mode sends an empty string.
        switch (accelMode) {
            case ACCEL_MODE_ATHLETICS:
                buttonType = "click_extreme_mode";
                break;
            case ACCEL_MODE_STABLE:
                buttonType = "click_stable_mode";
                break;
            case ACCEL_MODE_ORDINARY:
                buttonType = "click_normal_mode";
                break;
            default:
                buttonType = "";
                break;
        }
        params.put("button_click", buttonType);
        UmengStatistic.sendEventWithMap(activity, "accelerate_mode_page_click", params);
    }

    @Nullable
    Activity getActivity() {
        return this.activity;
    }

    /**
     * Top padding stays 0, and the three dp values are converted separately through
     * DisplayUtil.dpToPx.
     */
    void setPadding(@NonNull Context context) {
        final int paddingStart = DisplayUtil.dpToPx(context, PADDING_START);
        final int paddingEnd = DisplayUtil.dpToPx(context, PADDING_END);
        final int paddingBottom = DisplayUtil.dpToPx(context, PADDING_BOTTOM);
        this.setPadding(paddingStart, 0, paddingEnd, paddingBottom);
    }
}
