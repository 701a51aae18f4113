package cn.valnetia.gamemaster.data;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.PointsChangeRecord;

import com.dalvolin.common.utils.TimeUtils;

import java.util.Calendar;

/**
 * 积分明细列表的一行：说明、积分变化，以及记录时间的年、月、日
 */
public class PointsListItem {

    /** The record's time in milliseconds; 0 when its timestamp cannot be read. */
    public final long id;
    public final String title;
    public final long score;
    public final int year;
    /** Month (1-12) of the record's day; 0 with total 0 when the time is unknown. */
    public final int progress;
    /** Day of the month of the record. */
    public final int total;

    /**
     * @param calendar shared by the items built together; set to the record's time here
     */
    public PointsListItem(@NonNull Context context, @NonNull PointsChangeRecord record, @NonNull Calendar calendar) {
        long time = TimeUtils.parseTime(record.getTimestamp(), "yyyy-MM-dd HH:mm:ss");
        this.id = time;
        this.title = record.getChangeInfo();
        this.score = record.getPoints();
        if (time > 0) {
            calendar.setTimeInMillis(time);
            this.year = calendar.get(Calendar.YEAR);
            this.progress = calendar.get(Calendar.MONTH) + 1;
            this.total = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            this.year = 0;
            this.progress = 0;
            this.total = 0;
        }
    }
}
