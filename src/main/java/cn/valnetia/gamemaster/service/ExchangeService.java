package cn.valnetia.gamemaster.service;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.net.http.NetCallback;

import com.dalvolin.common.utils.RegionUtils;

/**
 * The points, coupon and task requests of the welfare pages, sent through AccountApi.
 */
public class ExchangeService {

    /**
     * The user's task list. Returns whether the request was sent.
     */
    public static boolean requestTaskList(NetCallback callback, int channelId) {
        return AccountApi.queryTasks(callback, RegionUtils.getVersionName(AppMain.getContext()));
    }

    /**
     * A page of n points records before the given record id (0: the newest). Returns whether the
     * request was sent.
     */
    public static boolean requestPointsHistory(long before, int n, NetCallback callback) {
        return AccountApi.queryPointsHistory(before, n, callback);
    }

    /**
     * The coupons the user can claim (fromH5: the list of the web welfare page).
     */
    public static boolean requestAppCouponList(NetCallback callback, boolean fromH5) {
        return AccountApi.queryCouponList(callback, fromH5);
    }

    /**
     * Claims the coupon, spending the user's points on the server.
     */
    public static void exchangeCoupon(String couponId, NetCallback callback) {
        AccountApi.exchangeCoupon(couponId, callback);
    }

    /**
     * Reports the task as done (no check value).
     */
    public static boolean accomplishTask(String taskId, NetCallback callback) {
        return AccountApi.postTaskWithoutBody(taskId, callback);
    }
}
