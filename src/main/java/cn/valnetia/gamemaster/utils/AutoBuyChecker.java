/*
 * For the domestic region only, checks whether to tell the user about monthly auto-renewal. It
 * asynchronously queries order history, keeps the auto-renew orders in the static orderList, and
 * uses the newest of them to decide on an in-app HTML message and a system notification.
 * Synchronously, it checks whether the subscription is close to expiry and posts a will-expire
 * notice at most once per calendar day. Each send stores its time in AppSettings, and later checks
 * compare against these stamps. isExpiredSince and isNewDayReminder read orderList, so they depend
 * on the response callback having set it first.
 */
package cn.valnetia.gamemaster.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppNotificationManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.pay.OrderApi;
import cn.valnetia.gamemaster.pay.model.OrderDetail;
import cn.valnetia.gamemaster.ui.store.ActivityHistoryOrders;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.net.ResponseHandler;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoBuyChecker {
	/**
	 * 筛选出的自动续费订单
	 */
	private static List<OrderDetail> orderList = new ArrayList<>(5);

	/**
	 * 获取订单列表
	 */
	static List getOrderList() {
		return orderList;
	}

	static void setOrderList(final List list) {
		orderList = list;
	}

	static List filterOrders(final List list) {
		return collectAutoBuyOrders(list);
	}

	static boolean shouldNotifyExpired(final AppSettings settings, final String latestOrderCreateTime) {
		return isExpiredSince(settings, latestOrderCreateTime);
	}

	static boolean shouldNotifyNewDay(final AppSettings settings, final String latestOrderCreateTime) {
		return isNewDayReminder(settings, latestOrderCreateTime);
	}

	static long parseOrderTime(final String createTime) {
		return parseDateTime(createTime);
	}

	/**
	 * Returns false when there is no expiry time or the expiry is at or before now; otherwise
	 * TimeUtils.isNearExpiry decides whether now is close enough to the end time.
	 */
	static boolean isRenewWindowOpen(final long now) {
		final String expiredTime = UserAuthManager.getAccelExpiredTime();
		if (TextUtils.isEmpty(expiredTime)) {
			return false;
		}

		long endTime = TimeUtils.parseTime(expiredTime, "yyyy-MM-dd HH:mm:ss");
		if (endTime <= now) {
			return false;
		}

		return TimeUtils.isNearExpiry(now, endTime);
	}

	/**
	 * 查询包月订单历史记录，根据最近一次自动续费订单决定是否推送消息
	 */
	private static void queryAndNotify(final Context context, final AppSettings settings) {
		// The response is handled later in onSuccess4, so everything below runs after checkAutoBuy
		// has already returned.
		OrderApi.queryOrderHistory(AccountManager.getInstance().getUserId(), 0, 100, new ResponseHandler(null, 0, 0) {
			@Override
			protected String getName() {
				return null;
			}

			@Override
			protected void handleResult(final int result, @Nullable final byte[] raw) {
				// DO NOTHING
			}

			@Override
			protected void onSuccess4(final int code, @NonNull final byte[] raw) {
				// 解析订单历史记录
				final List<OrderDetail> uniqueDetails = ActivityHistoryOrders.parseVipOrders(raw);
				OrderDetail latestOrder = null;
				if (uniqueDetails == null) {
					// A parse failure goes to handleResult, which does nothing, so no list is
					// stored and nothing is sent.
					handleResult(1, null);
					return;
				}

				// 从中筛选出需要自动续费的订单
				setOrderList(filterOrders(uniqueDetails));

				// 判断是否需要推送“自动购买续费成功”消息
				if (getOrderList().size() > 0) {
					// Keeps the order with the strictly latest parsed create time, and on a tie
					// the first one seen. For times 10:00, 12:00 and 12:00, the first 12:00 order
					// wins.
					for (final OrderDetail detail : (List<OrderDetail>) getOrderList()) {
						if (latestOrder != null && parseOrderTime(detail.getCreateTime()) <= parseOrderTime(latestOrder.getCreateTime())) {
							continue;
						}
						latestOrder = detail;
					}

					final String latestOrderCreateTime = latestOrder.getCreateTime();

					if (TextUtils.isEmpty(latestOrderCreateTime)) {
						return;
					}

					// Sends when the last message time is not after the newest order's time.
					// Stamping the current time afterwards keeps the same order from triggering
					// again, as long as now is later than the order time.
					if (shouldNotifyExpired(settings, latestOrderCreateTime)) {
						MessageCenter.getInstance().addHtmlMessage(context, "message_auto_buy.html", context.getString(R.string.message_title_auto_buy));
						settings.setSendAutoBuyTime(System.currentTimeMillis());
					}

					if (shouldNotifyNewDay(settings, latestOrderCreateTime)) {
						// Splitting on the space keeps only the date part of a "yyyy-MM-dd
						// HH:mm:ss" expiry string.
						AppNotificationManager.notifyAutoBuy(UserAuthManager.getAccelExpiredTime().split(" ")[0], true, true);
						settings.setSendNotificationAutoBuyTime(System.currentTimeMillis());
					}
				}
			}
		});
	}

	/**
	 * 从所有包月订单中过滤出自动续费订单
	 */
	@NonNull
	private static List<OrderDetail> collectAutoBuyOrders(final List<OrderDetail> uniqueDetails) {
		final List<OrderDetail> list = new ArrayList<>(5);
		for (final OrderDetail detail : uniqueDetails) {
			// Keeps only orders that match all three codes and also pass isRecentOrder.
			if (detail.getStatus() == 3 && detail.getPayType() == 13 && detail.getOrderType() == 5 && isRecentOrder(detail)) {
				list.add(detail);
			}
		}
		return list;
	}

	/**
	 * 判断是否是新的自动续费包月订单
	 */
	private static boolean isRecentOrder(@NonNull final OrderDetail detail) {
		final long lastTime = AppSettings.getInstance().getAutoBuyReferenceTime();
		// An order counts as new only if it was created more than 24 hours (86,400,000 ms) after
		// the reference time. For a reference T, an order at T+25h passes and one at T+23h does
		// not.
		return TimeUtils.parseTime(detail.getCreateTime(), "yyyy-MM-dd HH:mm:ss") - lastTime > 24 * 60 * 60 * 1000L;
	}

	private static boolean isExpiredSince(final AppSettings settings, @NonNull final String latestOrderCreateTime) {
		return
				UserAuthManager.isContractStatusActive()
						&& orderList.size() > 0
						&& settings.getSendAutoBuyTime() <= parseDateTime(latestOrderCreateTime);
	}

	private static boolean isNewDayReminder(final AppSettings settings, @NonNull final String latestOrderCreateTime) {
		// Returns true only when the contract is active, orderList is non-empty, the newest
		// order's date equals today's date, and no reminder has been stamped today. This limits
		// the notification to once on the day of the renewal.
		String latestOrderCreateDateStr = latestOrderCreateTime.split(" ")[0];
		String lastReminderTimeStr = TimeUtils.formatTime(settings.getSendNotificationAutoBuyTime(), "yyyy-MM-dd");
		String nowDateStr = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
		return !(
				TextUtils.isEmpty(latestOrderCreateTime)
						|| TextUtils.isEmpty(lastReminderTimeStr)
						|| TextUtils.isEmpty(nowDateStr)
						|| !UserAuthManager.isContractStatusActive()
						|| orderList.size() <= 0
						|| !nowDateStr.equals(latestOrderCreateDateStr)
						|| nowDateStr.equals(lastReminderTimeStr)
		);
	}

	/**
	 * True at most once per calendar day, because the stored send time is compared with today's
	 * date, and only for active contracts whose renew window is open.
	 */
	private static boolean shouldNotifyWillExpire(final AppSettings settings) {
		return
				// 与上次推送时间不是同一天
				!TimeUtils.formatTime(settings.getSendWillAutoBuyTime(), "yyyy-MM-dd")
						.equals(TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"))
						// 是自动续费用户
						&& UserAuthManager.isContractStatusActive()
						// 临近到期
						&& isRenewWindowOpen(System.currentTimeMillis());
	}

	/**
	 * 检查是否需要推送包月自动续费和即将到期消息
	 */

	public static void checkAutoBuy(@NonNull final Context context) {
		// Outside the domestic region, no query is made and nothing is sent.
		if (!RegionUtils.isDomesticRegion()) {
			return;
		}

		final AppSettings settings = AppSettings.getInstance();

		// Only starts the query; the will-expire check below runs at once, before any order data
		// arrives.
		queryAndNotify(context, settings);

		if (shouldNotifyWillExpire(settings)) {
			AppNotificationManager.notifyAutoBuy(UserAuthManager.getAccelExpiredTime().split(" ")[0], true, false);
			MessageCenter.getInstance().addHtmlMessage(context, "message_auto_buy_will_expire.html", context.getString(R.string.message_title_auto_buy_will_expire));
			settings.setSendWillAutoBuyTime(System.currentTimeMillis());
		}
	}

	private static long parseDateTime(@NonNull final String text) {
		return TimeUtils.parseTime(text, "yyyy-MM-dd HH:mm:ss");
	}

}
