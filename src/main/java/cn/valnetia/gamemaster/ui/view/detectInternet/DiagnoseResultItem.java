package cn.valnetia.gamemaster.ui.view.detectInternet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * One line of a diagnosis result: what was measured (resultItemTitle) and its value, a number
 * with its unit (resultItemUnit) or a text; a missing value shows as "--".
 */
public class DiagnoseResultItem extends LinearLayout {

    private final TextView resultText;
    @Nullable
    private final String unit;

    public DiagnoseResultItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.layout_diagnose_result_item, this);
        TextView titleText = findViewById(R.id.text_result_item_title);
        resultText = findViewById(R.id.text_result_item_value);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiagnoseResultItem);
        titleText.setText(a.getString(R.styleable.DiagnoseResultItem_resultItemTitle));
        unit = a.getString(R.styleable.DiagnoseResultItem_resultItemUnit);
        a.recycle();
        resultText.setText("--");
    }

    /**
     * A negative value has not been measured.
     */
    public void setResult(int value) {
        setResult(value < 0 ? null : unit == null ? String.valueOf(value) : value + unit);
    }

    public void setResult(@Nullable String text) {
        resultText.setText(text == null || text.isEmpty() ? "--" : text);
    }
}
