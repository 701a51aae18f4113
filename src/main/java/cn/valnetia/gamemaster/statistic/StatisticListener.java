/*
 * Defines the callback that receives analytics events and the record passed to it. StatisticRecord
 * gathers a timestamp, event name, label, value, type, user id, optional credit and an extras map.
 * Its constructor guarantees a non-null extras map and always stamps an activeDate entry derived
 * from the retention day held by ConfigManager. singleParamMap turns a single string into an
 * extras map keyed "main" for callers that have only one value. Implementations receive each
 * record through onRecord.
 */
package cn.valnetia.gamemaster.statistic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.valnetia.gamemaster.data.ConfigManager;

import com.dalvolin.common.data.Constants;
import com.dalvolin.common.msg.MessageCredit;
import com.dalvolin.common.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计信息侦听器
 *
 */
public interface StatisticListener {

    /**
     * 侦听器会收到的信息数据
     */
    class StatisticRecord {

        private final long timestamp;
        @Nullable
        private final String eventName;
        @Nullable
        private final String label;
        @Nullable
        private final String value;
        private final int type;
        @NonNull
        private final String userId;
        @Nullable
        private final MessageCredit credit;
        /**
         * Never null: the constructor substitutes an empty HashMap for null and always adds
         * activeDate.
         */
        @NonNull
        private final Map<String, String> extras;

        /**
         * 构造函数
         *
         * @param timestamp 事件发生的时间戳
         * @param eventName 事件名称
         * @param label     事件标签
         * @param value     事件值
         * @param type      事件类型
         * @param userId    用户ID
         * @param credit    附加数字信用
         * @param extras    附加键值信息
         */
        public StatisticRecord(long timestamp,
                               @Nullable String eventName,
                               @Nullable String label, @Nullable String value,
                               int type,
                               @Nullable MessageCredit credit,
                               @NonNull String userId,
                               @Nullable Map<String, String> extras) {
            this.timestamp = timestamp;
            this.eventName = eventName;
            this.value = value;
            this.type = type;
            this.label = label;
            // Callers pass credit before userId in the constructor, the reverse of the field order
            // above.
            this.credit = credit;
            this.userId = userId;
            // A supplied map is stored as is, not copied, so the caller's own map also receives
            // the activeDate entry written below.
            if (extras == null) {
                this.extras = new HashMap<>();
            } else {
                this.extras = extras;
            }
            // Must run after extras is assigned, since it writes into that map.
            putActiveDate();
        }

        private void putActiveDate() {
            // Writes "activeDate" as yyyy-MM-dd in Constants.LOCALE_US, or "0" when no active day is
            // stored. It overwrites any caller-supplied "activeDate".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Constants.LOCALE_US);
            int activeDay = ConfigManager.getInstance().getRetention();
            // Any non-positive retention value, negatives included, yields "0"; a positive one is
            // turned into a calendar by TimeUtils.getCalendar and formatted.
            String activeDateString = (activeDay <= 0) ? "0" : format.format(TimeUtils.getCalendar(activeDay).getTime());
            extras.put("activeDate", activeDateString);
        }

        /**
         * 用于只有单个字符串作为分析数据，在此把它作为一个Map。
         */
        public static Map<String, String> singleParamMap(@Nullable  String s) {
            // TextUtils.isEmpty is true for both null and "", so either returns null, which the
            // constructor then replaces with an empty map; e.g. "abc" gives {main=abc}.
            if (TextUtils.isEmpty(s))
                return null;
            Map<String, String> result = new HashMap<>(1);
            result.put("main", s);
            return result;
        }

        /**
         * 获取事件发生的时间戳
         *
         * @return 时间戳
         */
        public long getTimestamp() {
            return timestamp;
        }

        /**
         * 获取事件名称
         *
         * @return 名称
         */
        @Nullable
        public String getEventName() {
            return eventName;
        }

        /**
         * 获取标签
         */
        @Nullable
        public String getLabel() {
            return label;
        }

        /**
         * 获取事件数据
         *
         * @return 事件数据
         */
        @Nullable
        public String getValue() {
            return value;
        }

        /**
         * 获取类型
         *
         * @return 类型
         */
        public int getType() {
            return type;
        }

        /**
         * 获取本条记录所属用户的 user id（用户ID，亦即 uid）
         *
         * @return 用户ID
         */
        @NonNull
        public String getUserId() {
            return userId;
        }

        /**
         * 获取本条记录的数字信用
         *
         * @return 可能为null
         */
        @Nullable
        public MessageCredit getCredit() {
            return credit;
        }

        /**
         * 附加信息，Map&lt;String,String&gt;
         *
         * @return 返回的 Map 对象。不为null
         */
        @NonNull
        public Map<String, String> getExtras() {
            // Returns the live map rather than a copy, so changes made by a listener are seen by
            // every other holder of this record and by the caller's original map.
            return extras;
        }

    }

    /**
     * 记录统计事件
     *
     * @param msg 统计信息
     */
    void onRecord(@NonNull StatisticRecord msg);

}
