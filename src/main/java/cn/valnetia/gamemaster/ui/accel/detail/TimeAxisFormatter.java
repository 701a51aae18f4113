/*
 * Formats x-axis labels as a whole number followed by a time unit string, or as blank labels when
 * showUnitLabel is false.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * x轴自定义单位标签
 *
 */

public class TimeAxisFormatter extends ValueFormatter {
    private final boolean showUnitLabel;

    public TimeAxisFormatter(boolean showUnitLabel) {
        this.showUnitLabel = showUnitLabel;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // The cast truncates, so 12.7 becomes "12" plus the unit string.
        return showUnitLabel ? String.format("%d%s", (int) value, UiUtils.getStringById(null, R.string.text_time_unit)) : "";
    }
}
