/*
 * Holds an in-memory list that expires as a whole: getItems returns a copy while the last write is
 * within expireMillis, and clears the list once it is older. Times come from
 * SystemClock.elapsedRealtime, which counts from boot and is not affected by wall-clock changes.
 * Three shared caches, for coupons, exchange records and points items, each use the default
 * lifetime.
 */
package cn.valnetia.gamemaster.data;

import android.os.SystemClock;

import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.bean.ExchangeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存累加列表，设置有效期，在获取列表项时若缓存在有效期内则列表项都有效，超出有效期则全部清除
 *
 * @param <T>    列表项类型
 */
public final class TimedListCache<T> {

    /**
     * 列表项缓存时间, 单位：毫秒
     */
    private static final long EXPIRE_MILLIS = 60 * 1000;

    /**
     * 最后一次更新的时间
     */
    private long lastUpdateTime;
    private final List<T> items = new ArrayList<>();
    /**
     * Lifetime in milliseconds, measured from the last replaceItems, the last appendItems that
     * added something, or the last remove.
     */
    private final long expireMillis;

    public TimedListCache() {
        this(EXPIRE_MILLIS);
    }

    /**
     * Package-private, so code in this package can choose another lifetime; the public constructor
     * uses 60 000 ms.
     */
    TimedListCache(long expireMillis) {
        this.expireMillis = expireMillis;
    }

    private static final TimedListCache<AppCoupon> couponCache = new TimedListCache<>();
    private static final TimedListCache<ExchangeRecord> exchangeRecordCache = new TimedListCache<>();
    private static final TimedListCache<PointsListItem> commonCache = new TimedListCache<>();

    /**
     * 优惠券
     * @return  返回优惠券
     */
    public static TimedListCache<AppCoupon> getCouponCache() {
        return couponCache;
    }

    /**
     * 兑换记录
     * @return  返回兑换记录
     */
    public static TimedListCache<ExchangeRecord> getExchangeRecordCache() {
        return exchangeRecordCache;
    }

    /**
     * 积分明细
     * @return  返回积分明细
     */
    public static TimedListCache<PointsListItem> getCommonCache() {
        return commonCache;
    }

    /**
     * 获取机器启动到现在的时间
     */
    private static long elapsedRealtimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * 在列表尾部增加一批T
     *
     * @param includes      增加的对象列表.
     *
     * @return              有待增加的对象但缓存为空时返回false，否则返回true
     */
    public boolean appendItems(List<T> includes) {
        if (includes != null && !includes.isEmpty()) {
            // Appending to an empty cache is refused with false, and both the list and the
            // timestamp stay unchanged. A null or empty batch returns true without touching
            // either.
            if (items.isEmpty()) {
                return false;
            }
            items.addAll(includes);
            lastUpdateTime = elapsedRealtimeMillis();
        }
        return true;
    }

    public void clear() {
        items.clear();
        // Setting the time to zero sends the next getItems down the expired path.
        lastUpdateTime = 0;
    }


    /**
     * 获取存储在此缓存对象中的可用条目列表。
     *
     * @return 缓存列表的副本；已过期时清空缓存并返回空列表
     */
    public List<T> getItems() {
        // Example with the default 60 000 ms: after a write at 100 000 ms, a read at 160 000 ms
        // still returns the items because the gap is not greater than the lifetime. A read at 160
        // 001 ms clears them and returns an empty list.
        if (elapsedRealtimeMillis() - lastUpdateTime > expireMillis) {
            items.clear();
            return new ArrayList<>();
        }
        return new ArrayList<>(items);
    }

    /**
     * 删除一项
     *
     * @param item      将要删除的对象
     */
    public void remove(T item) {
        items.remove(item);
        // The timestamp is refreshed even when the item was not in the list.
        lastUpdateTime = elapsedRealtimeMillis();
    }

    /**
     * 用新列表替换整个列表
     *
     * @param newList   指定的对象列表
     */
    public void replaceItems(List<T> newList) {
        items.clear();
        if (newList != null && !newList.isEmpty()) {
            items.addAll(newList);
        }
        lastUpdateTime = elapsedRealtimeMillis();
    }

}
