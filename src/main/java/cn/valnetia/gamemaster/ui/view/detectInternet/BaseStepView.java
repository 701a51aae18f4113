package cn.valnetia.gamemaster.ui.view.detectInternet;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;

/**
 * One step of a diagnosis in a {@link StepView}: its title, its result lines and its state. A step
 * runs for at least its minimum time and ends once it has a result, or at its maximum time.
 */
public class BaseStepView extends LinearLayout {

    static final int STATE_WAITING = 0;
    static final int STATE_ONGOING = 1;
    static final int STATE_DONE = 2;

    private static final long DEFAULT_MAX_ON_GOING_TIME = 5000;

    private final TextView titleText;
    private final TextView statusText;
    private final TextView contentText;
    private long minOnGoingTime;
    private long maxOnGoingTime = DEFAULT_MAX_ON_GOING_TIME;
    private boolean showMsgWhenError;
    @Nullable
    private String errorMsg;
    @Nullable
    private Object actionTag;
    /**
     * Null until a result arrives.
     */
    @Nullable
    private Boolean detectResult;
    private int state = STATE_WAITING;
    private boolean showMarks;

    public BaseStepView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_diagnosis_step, this);
        titleText = findViewById(R.id.text_step_title);
        statusText = findViewById(R.id.text_step_status);
        contentText = findViewById(R.id.text_step_content);
        refreshStatus();
    }

    public BaseStepView(@NonNull Context context, String title) {
        this(context);
        titleText.setText(title);
    }

    public void setTitle(@StringRes int titleResId) {
        titleText.setText(titleResId);
    }

    public void setMinOnGoingTime(long minOnGoingTime) {
        this.minOnGoingTime = minOnGoingTime;
    }

    public void setMaxOnGoingTime(long maxOnGoingTime) {
        this.maxOnGoingTime = maxOnGoingTime;
    }

    public void setShowMsgWhenError(boolean showMsgWhenError) {
        this.showMsgWhenError = showMsgWhenError;
    }

    public void setErrorMsg(@Nullable String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setActionTag(@Nullable Object actionTag) {
        this.actionTag = actionTag;
    }

    @Nullable
    public Object getActionTag() {
        return actionTag;
    }

    /**
     * The result of the step: passed or failed. Once the step is done, its result stays.
     */
    public void setDetectResult(boolean passed) {
        if (state != STATE_DONE) {
            detectResult = passed;
        }
    }

    /**
     * The result lines; empty lines are left out. Once the step is done, its lines stay.
     */
    public void setContent(String... lines) {
        if (state == STATE_DONE || lines == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        }
        contentText.setText(text);
    }

    /**
     * True once the step is done: its result no longer changes.
     */
    public boolean isFrozen() {
        return state == STATE_DONE;
    }

    boolean hasResult() {
        return detectResult != null;
    }

    boolean isPassed() {
        return Boolean.TRUE.equals(detectResult);
    }

    long getMinOnGoingTime() {
        return minOnGoingTime;
    }

    long getMaxOnGoingTime() {
        return maxOnGoingTime;
    }

    /**
     * Back to waiting, without result, for a new run; showMarks says whether the step shows
     * passed/failed when done.
     */
    void reset(boolean showMarks) {
        this.showMarks = showMarks;
        state = STATE_WAITING;
        detectResult = null;
        refreshStatus();
    }

    void setState(int state) {
        this.state = state;
        refreshStatus();
    }

    private void refreshStatus() {
        int status;
        switch (state) {
            case STATE_ONGOING:
                status = R.string.diagnosis_step_ongoing;
                break;
            case STATE_DONE:
                status = !showMarks ? R.string.diagnosis_step_done
                        : isPassed() ? R.string.diagnosis_step_passed : R.string.diagnosis_step_failed;
                break;
            default:
                status = R.string.diagnosis_step_waiting;
                break;
        }
        statusText.setText(status);
        if (state == STATE_DONE && !isPassed() && showMsgWhenError && !TextUtils.isEmpty(errorMsg)) {
            contentText.setText(errorMsg);
        }
        contentText.setVisibility(state == STATE_WAITING ? View.GONE : View.VISIBLE);
    }
}
