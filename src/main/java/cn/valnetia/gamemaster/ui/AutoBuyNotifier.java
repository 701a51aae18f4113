/*
 * Checks the user's auto-renewal state and posts in-app messages and system notifications about
 * it. checkAutoBuyNotice starts an order-history query and separately runs the "will renew soon"
 * check. The query handler keeps the matching renewal orders in the static autoBuyOrders list,
 * picks the newest, and uses it to decide a one-off message and a same-day notification. Each send
 * stores its time in ConfigManager, and the due checks compare those stored times against the
 * clock so the same notice is not repeated.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppNotificationManager;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.pay.OrderApi;
import cn.valnetia.gamemaster.pay.model.OrderDetail;
import cn.valnetia.gamemaster.tools.DateUtils;
import cn.valnetia.gamemaster.ui.store.ActivityHistoryOrders;
import cn.valnetia.gamemaster.ui.user.Identify;

import com.dalvolin.common.net.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动续费通知
 */
public class AutoBuyNotifier {

    /**
     *  检查自动续费的推送与提示，并设置相应的最后一次检查自动续费【通知】的毫秒时间
     */
    public static void checkAutoBuyNotice(@NonNull final Context ctx) {
        final ConfigManager manager = ConfigManager.getInstance();
        // The query's result is handled in its callback; isAutoBuyDue below does not use the order
        // list.
        queryOrders(ctx, manager);
        if (isAutoBuyDue(manager)) {
            // The expiry string is cut at the first space, so only the "yyyy-MM-dd" part of
            // "yyyy-MM-dd HH:mm:ss" is shown.
            AppNotificationManager.notifyAutoBuy(Identify.getExpireTime().split(" ")[0], true, false);
            MessageCenter.getInstance().addHtmlMessage(ctx, "message_auto_buy_will_expire.html",
                    ctx.getString(R.string.message_title_auto_buy_will_expire));
            // Storing the send time makes isAutoBuyDue false for the rest of this calendar day.
            manager.setSendWillAutoBuyTime(System.currentTimeMillis());
        }
    }

    private static long parseTime(@NonNull String time) {
        return DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss");
    }

    private static void queryOrders(final Context ctx, final ConfigManager manager) {
        OrderApi.queryOrderHistory(AccountManager.getInstance().getUserId(), 0, 100,
                new ResponseHandler(null, 0, 0) {
                    @Override
                    protected void onSuccess4(int code, byte[] bytes) {
                        // An unparseable response goes to handleResult, which does nothing here.
                        List<OrderDetail> orders = ActivityHistoryOrders.parseVipOrders(bytes);
                        if (orders == null) {
                            handleResult(1, null);
                            return;
                        }
                        // Replaces the shared list, which isAutoBuyNotifyDue and isDailyNotifyDue
                        // then read.
                        autoBuyOrders = filterValidOrders(orders);
                        if (autoBuyOrders.size() > 0) {
                            OrderDetail latestOrder = null;
                            // Keeps the order with the latest creation time; on equal times the
                            // earlier entry in the list wins because of the <= test.
                            for (OrderDetail order : autoBuyOrders) {
                                if (latestOrder != null &&
                                        parseTime(order.getCreateTime()) <= parseTime(latestOrder.getCreateTime())) {
                                    continue;
                                }
                                latestOrder = order;
                            }
                            final String orderTime = latestOrder.getCreateTime();
                            // An empty creation time stops both notices for this run.
                            if (TextUtils.isEmpty(orderTime)) {
                                return;
                            }

                            // The in-app message is sent only if the last one went out no later
                            // than this order's creation time, so each new order triggers it once.
                            if (isAutoBuyNotifyDue(manager, orderTime)) {
                                MessageCenter.getInstance().addHtmlMessage(ctx, "message_auto_buy.html",
                                        ctx.getString(R.string.message_title_auto_buy));
                                manager.setSendAutoBuyTime(System.currentTimeMillis());
                            }

                            // The system notification fires only on the order's own date, at most
                            // once that day.
                            if (isDailyNotifyDue(manager, orderTime)) {
                                AppNotificationManager.notifyAutoBuy(Identify.getExpireTime().split(" ")[0], true, true);
                                manager.setSendNotificationAutoBuyTime(System.currentTimeMillis());
                            }
                        }

                    }

                    @Override
                    protected String getName() {
                        return null;
                    }

                    @Override
                    protected void handleResult(int statusCode, byte[] bytes) {

                    }
                });
    }

    /**
     * Static and shared by every call; it starts empty, so the order-based checks stay false until
     * a query succeeds.
     */
    private static List<OrderDetail> autoBuyOrders = new ArrayList<>(5);

    static boolean isAutoBuyDue(ConfigManager manager) {
        // Comparing formatted "yyyy-MM-dd" strings compares calendar days: a notice sent at 23:59
        // yesterday still allows one today.
        String orderDate = DateUtils.formatTime(Long.valueOf(manager.getSendWillAutoBuyTime()), "yyyy-MM-dd");
        String nowDate = DateUtils.formatTime(Long.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");
        return (!orderDate.equals(nowDate) && Identify.getVipStatus() == 3 &&
                isExpired(System.currentTimeMillis()));
    }

    /**
     * True only when the expiry time is still in the future and DateUtils.isTwoDaysApart holds for
     * now and expiry; an empty or past expiry gives false.
     */
    static boolean isExpired(long nowTime) {
        String authInfo = Identify.getExpireTime();
        if (TextUtils.isEmpty(authInfo)) {
            return false;
        }
        long expiredTime = DateUtils.parseDate(authInfo, "yyyy-MM-dd HH:mm:ss");
        if (expiredTime <= nowTime) {
            return false;
        }

        return DateUtils.isTwoDaysApart(nowTime, expiredTime);
    }

    private static boolean isAutoBuyNotifyDue(ConfigManager manager, @NonNull String orderTime) {

        // A stored send time at or before the order's creation means no message has gone out since
        // that order.
        return (Identify.getVipStatus() == 3 && autoBuyOrders.size() > 0 &&
                manager.getSendAutoBuyTime() <= parseTime(orderTime));

    }

    private static boolean isDailyNotifyDue(ConfigManager manager, @NonNull String orderTime) {
        // The date part of "yyyy-MM-dd HH:mm:ss" must equal today, and the last notification date
        // must not.
        String authDate = orderTime.split(" ")[0];
        String lastNoticeDate = DateUtils.formatTime(Long.valueOf(manager.getSendNotificationAutoBuyTime()), "yyyy-MM-dd");
        String todayDate = DateUtils.formatTime(Long.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");
        return (!TextUtils.isEmpty(orderTime) && !TextUtils.isEmpty(lastNoticeDate) && !TextUtils.isEmpty(todayDate) && Identify.getVipStatus() == 3 &&
                autoBuyOrders.size() > 0 && todayDate.equals(authDate) && !todayDate.equals(lastNoticeDate));
    }


    @NonNull
    private static List<OrderDetail> filterValidOrders(List<OrderDetail> orders) {
        List<OrderDetail> result = new ArrayList<>(5);
        for (OrderDetail order : orders) {
            // An order must match status 3, pay type 13 and order type 5, and also pass the
            // last-sync time check.
            if (order.getStatus() == 3 &&
                    order.getPayType() == 13 &&
                    order.getOrderType() == 5 && isOrderAfterLastSync(order)) {
                result.add(order);
            }
        }
        return result;

    }

    private static boolean isOrderAfterLastSync(OrderDetail order) {
        long lastAuthTime = ConfigManager.getInstance().getLastAuthTime();
        // 86400000 ms is 24 hours: an order created 25 hours after the last auth time gives
        // 90000000 > 86400000 and is kept, one created after 23 hours is dropped.
        return (parseTime(order.getCreateTime()) - lastAuthTime) > 86400000L;
    }
}
