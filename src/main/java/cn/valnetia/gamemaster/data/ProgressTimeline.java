/*
 * Turns a list of task progress elements into a timeline of entries, each with a parsed timestamp
 * and an acquired-points count. It keeps the input order and offers index access and a last-entry
 * lookup.
 */
package cn.valnetia.gamemaster.data;

import cn.valnetia.gamemaster.bean.TaskProgressElem;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务进度时间线
 */
public class ProgressTimeline {

    public static class ProgressEntry {

        public final long timestamp;
        final int acquiredPoints;

        ProgressEntry(TaskProgressElem taskProgressEle) {
            long timestamp;
            try {
                // Long.parseLong throws NumberFormatException for null as well as non-numeric
                // text, so both give timestamp 0.
                timestamp = Long.parseLong(taskProgressEle.getTimestamp());
            } catch (NumberFormatException e) {
                timestamp = 0;
            }
            this.timestamp = timestamp;
            acquiredPoints = taskProgressEle.getAcquiredPoints();
        }

        public boolean hasAcquiredPoints() {
            // Any non-zero value counts, negative ones included.
            return (acquiredPoints != 0);
        }
    }

    private final ArrayList<ProgressEntry> entries = new ArrayList<ProgressEntry>();

    /**
     * The list must not be null; each element becomes one entry at the same position.
     */
    public ProgressTimeline(List<TaskProgressElem> list) {
        for (TaskProgressElem item : list) {
            ProgressEntry e = new ProgressEntry(item);
            entries.add(e);
        }
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return  entries.size();
    }

    /**
     * 获得进度项
     * @param index 在时间线上的序号。首项序号为0
     * @return ProgressEntry 实例
     */
    public ProgressEntry getEntry(int index) {
        // Throws IndexOutOfBoundsException when index is negative or not below size().
        return entries.get(index);
    }

    /**
     * 获取列表的最后一项
     *
     * @return 返回最后一项的 ProgressEntry
     */
    public ProgressEntry getLast() {
        // Returns null when the timeline is empty.
        return (entries.isEmpty()) ? null : entries.get(entries.size() - 1);
    }
}
