/*
 * Turns a list of integer samples into a styled MPAndroidChart line data set for the acceleration
 * report, and sends the statistics event for the acceleration summary page being shown. The
 * boolean flag picks between two looks: a plain line in one color, or a line in another color with
 * a drawable fill beneath it.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class AccelChartHelper {

    public static LineDataSet buildChartDataSet(@NonNull List<Integer> points, boolean isUnAccel) {
        List<Entry> entries = new ArrayList<>();
        int size = points.size();
        for (int i = 0; i < size; i++) {
            // Each sample's list index becomes its x value, so [30, 45] plots (0, 30) and (1, 45);
            // an empty list gives a set with no entries.
            entries.add(new Entry(i, points.get(i)));
        }
        LineDataSet set = new LineDataSet(entries, "accReport");
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        //折点圆点
        set.setDrawCircles(false);
        set.setDrawValues(false);
        // 高亮
        set.setHighlightEnabled(false);
        set.setLineWidth(2f);
        set.setDrawHorizontalHighlightIndicator(false);
        // Fill is enabled only in the accelerated branch, so the unaccelerated line has no area
        // drawn under it.
        if (isUnAccel) {
            //未加速曲线
            set.setColor(AppMain.getContext().getResources().getColor(R.color.color_F06069));
        } else {
            //加速曲线渐变
            set.setDrawFilled(true);
            set.setColor(AppMain.getContext().getResources().getColor(R.color.color_67F6F0));
            Drawable drawable = UiUtils.getDrawableById(null, R.drawable.acc_report_chart_fill_drawable);
            set.setFillDrawable(drawable);
        }
        return set;
    }

    public static void logSummaryDisplay() {
        UmengStatistic.sendEventByName(AppMain.getContext(), UmengStatistic.StatisticEvent.ACCELERATE_SUMMARY_PAGE_DISPLAY.getEventName());
    }
}
