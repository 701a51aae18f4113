/*
 * Orders items without outside data: labelled items come before unlabelled ones, and within each
 * group the higher priority comes first.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.Nullable;

import java.util.ArrayList;

// 通用的可排序对象，不需要额外的外部配置信息就可以相互排序。
public class RankedItem implements Comparable<RankedItem> {

    // 有标签的排在没有标签的前面，其余按优先级从高到低排列
    @Override
    public int compareTo(RankedItem another) {
        // Any non-null label counts, even an empty one. For example, a labelled item with priority
        // 1 sorts before an unlabelled item with priority 9.
        if (this.getLabel() != null && another.getLabel() == null) {
            return -1;
        } else if (this.getLabel() == null && another.getLabel() != null) {
            return 1;
        } else {
            // Long.compare with the arguments swapped gives descending order without the overflow
            // that subtracting longs could cause; two labelled items with priorities 5 and 9 sort
            // 9 first.
            return Long.compare(another.getPriority(), this.getPriority());
        }
    }

    public RankedItem(String name, String label, long priority, ArrayList<Integer> includeIds, ArrayList<Integer> excludeIds, float score, int level) {
        this.name = name;
        this.label = label;
        this.priority = priority;
        this.includeIds = includeIds;
        this.excludeIds = excludeIds;
        this.score = score;
        this.level = level;
    }

    @Nullable
    public ArrayList<Integer> getIncludeIds() {
        return this.includeIds;
    }

    public float getScore(){
        return this.score;
    }

    @Nullable
    public ArrayList<Integer> getExcludeIds() {
        return this.excludeIds;
    }

    public String getLabel() {
        return this.label;
    }

    public long getPriority() {
        return this.priority;
    }

    public String getName() {
        return this.name;
    }

    public int getLevel() {
        return this.level;
    }

    String name;            // 标识属性
    String label;           // 标签字符串
    float score;
    int level;
    long priority;          // 本对象的优先级，Priority值较大的排在前面
    ArrayList<Integer> includeIds;
    ArrayList<Integer> excludeIds;
}
