/*
 * Shows a duration as three two-digit boxes for hours, minutes and seconds, separated by two text
 * labels, laid out in one horizontal row. The constructor reads sizes, colors, the digit
 * background and the label text from XML attributes, falling back to dp defaults. It then adds the
 * digit and label TextViews in display order. Each setElapsedTime call splits a millisecond count
 * into the three fields and writes them. After that write it fires the timeout listener whenever
 * all three boxes read "00".
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.DisplayUtil;

import java.text.DecimalFormat;

/**
 * 计时器
 */
public class TimerView extends LinearLayout {
    private final TextView digitsHour;
    private final TextView digitsMinute;
    private final TextView digitsSecond;
    private final TextView label1;
    private final TextView label2;
    /**
     * Millisecond units for setElapsedTime: 1,000 per second, 60,000 per minute and 3,600,000 per
     * hour.
     */
    private final long ONE_SECOND_MS = 1000;
    private final long ONE_MINUTE_MS = 60 * ONE_SECOND_MS;
    private final long ONE_HOUR_MS = 60 * ONE_MINUTE_MS;
    /**
     * Pattern for dmFormat and the value each box starts with; testHitTimeout compares against it.
     */
    private final String zeroString = "00";
    private final int DEFAULT_DIGIT_SIZE = 16;
    private final int DEFAULT_DIGIT_WIDTH = 32;
    private final int DEFAULT_DIGIT_HEIGHT = 27;
    private final int DEFAULT_LABEL_SIZE = 13;
    private final int DEFAULT_LABEL_PADDING = 6;
    /**
     * Pads values below 10 to two digits, such as 5 to "05". Hours of 100 or more print in full,
     * so the hour box can widen.
     */
    private final DecimalFormat dmFormat = new DecimalFormat(zeroString);
    private final int digitColor;
    private final float digitSize;
    private final Drawable digitBg;
    private final String labelText;
    private final int labelColor;
    private final float labelSize;
    private final int labelPadding;
    private TimerView.OnTimeoutListener listener;

    public TimerView(@NonNull Context context) {
        this(context, null);
    }

    public TimerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimerView);
        this.digitColor = typedArray.getColor(R.styleable.TimerView_digitColor, getResources().getColor(R.color.color_FFE9D1));
        this.digitSize = typedArray.getDimension(R.styleable.TimerView_digitSize, DisplayUtil.dpToPx(getContext(), DEFAULT_DIGIT_SIZE));
        float digitWidth = typedArray.getDimension(R.styleable.TimerView_digitWidth, DisplayUtil.dpToPx(getContext(), DEFAULT_DIGIT_WIDTH));
        float digitHeight = typedArray.getDimension(R.styleable.TimerView_digitHeight, DisplayUtil.dpToPx(getContext(), DEFAULT_DIGIT_HEIGHT));
        this.digitBg = typedArray.getDrawable(R.styleable.TimerView_digitBg);
        this.labelText = typedArray.getString(R.styleable.TimerView_labelText);
        this.labelColor = typedArray.getColor(R.styleable.TimerView_labelColor, getResources().getColor(R.color.white));
        this.labelSize = typedArray.getDimension(R.styleable.TimerView_labelSize, DisplayUtil.dpToPx(getContext(), DEFAULT_LABEL_SIZE));
        // Read as whole pixels, unlike the float dimensions above, because setPadding takes int
        // values.
        this.labelPadding = typedArray.getDimensionPixelSize(R.styleable.TimerView_labelPadding, DisplayUtil.dpToPx(getContext(), DEFAULT_LABEL_PADDING));
        typedArray.recycle();

        // One LayoutParams object is shared by all three digit boxes, so a change to it affects
        // each of them.
        LinearLayout.LayoutParams params = new LayoutParams((int) digitWidth, (int) digitHeight);
        params.gravity = Gravity.CENTER;
        digitsHour = createDigit(context, params);
        digitsMinute = createDigit(context, params);
        digitsSecond = createDigit(context, params);

        LinearLayout.LayoutParams labelParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, (int) digitHeight);
        labelParams.gravity = Gravity.CENTER;
        label1 = createLabel(context, labelParams);
        label2 = createLabel(context, labelParams);

        // Child order fixes the layout as hours, label, minutes, label, seconds. Both separators
        // show the same labelText.
        addView(digitsHour);
        addView(label1);
        addView(digitsMinute);
        addView(label2);
        addView(digitsSecond);
    }

    private void setDigits(String h, String m, String s) {
        digitsHour.setText(h);
        digitsMinute.setText(m);
        digitsSecond.setText(s);
        // Checked after every write, so the listener fires on each call that leaves all three
        // boxes at "00", not only on the first.
        testHitTimeout();
    }

    private void testHitTimeout() {
        if (listener != null) {
            // The digits start at "00", but no listener exists during construction, so nothing
            // fires until setDigits runs.
            if (digitsHour.getText().equals(zeroString) &&
                    digitsMinute.getText().equals(zeroString) &&
                    digitsSecond.getText().equals(zeroString)) {
                listener.onTimeout();
            }
        }
    }

    private TextView createLabel(Context context, LinearLayout.LayoutParams layoutParams) {
        TextView label = new TextView(context);
        label.setText(this.labelText);
        label.setTextColor(this.labelColor);
        // labelSize and digitSize are already pixel dimensions, hence the PX unit rather than SP.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.labelSize);
        label.setPadding(this.labelPadding, 0, this.labelPadding, 0);
        label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        label.setGravity(Gravity.CENTER);
        label.setLayoutParams(layoutParams);
        label.setIncludeFontPadding(false);
        return label;
    }

    private TextView createDigit(
            Context context,
            LinearLayout.LayoutParams layoutParams
    ) {
        TextView digit = new TextView(context);
        digit.setText(zeroString);
        digit.setTextColor(this.digitColor);
        digit.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.digitSize);
        digit.setSingleLine();
        digit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        digit.setBackground(this.digitBg);
        digit.setGravity(Gravity.CENTER);
        digit.setIncludeFontPadding(false);
        digit.setLayoutParams(layoutParams);
        return digit;
    }

    public void setElapsedTime(long elapseTime) {
        // Traced with 3,725,000 ms: hour 1, remainder 125,000; minute 2, remainder 5,000; second
        // 5. The boxes show "01", "02" and "05". Milliseconds below a second are dropped, so any
        // value from 0 to 999 shows all zeros and triggers the timeout.
        long hour = elapseTime / ONE_HOUR_MS;
        long hourRemains = elapseTime % ONE_HOUR_MS;
        long minute = hourRemains / ONE_MINUTE_MS;
        long minuteRemains = hourRemains % ONE_MINUTE_MS;
        long second = minuteRemains / ONE_SECOND_MS;
        setDigits(dmFormat.format(hour), dmFormat.format(minute), dmFormat.format(second));
    }

    public void setOnTimeoutListener(TimerView.OnTimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * Recolors the labels as well as the digits, replacing both digitColor and labelColor with one
     * color.
     */
    public void setTextColor(int color) {
        digitsHour.setTextColor(color);
        digitsMinute.setTextColor(color);
        digitsSecond.setTextColor(color);
        label1.setTextColor(color);
        label2.setTextColor(color);
    }

    /**
     * Called from testHitTimeout on the thread that calls setElapsedTime.
     */
    public interface OnTimeoutListener {
        /**
         * 计时结束时回调
         */
        void onTimeout();
    }
}
