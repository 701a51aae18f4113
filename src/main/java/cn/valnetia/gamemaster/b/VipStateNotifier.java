/*
 * Decides, from a user id and a VIP expiry timestamp, which expiry notices to raise, and forwards
 * them to registered VipStateListeners. checkVipExpiry is the entry point: it clears both flags,
 * then handles either a reset or a time comparison, skipping any notice ConfigManager already
 * records for that user and expiry. When no observer list exists, expired and expiring-soon are
 * kept as flags for later polling.
 */
package cn.valnetia.gamemaster.b;

import android.content.Context;
import android.text.TextUtils;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.app.AppNotificationManager;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.DateUtils;
import cn.valnetia.gamemaster.ui.user.Identify;

import com.dalvolin.common.ObserverList;

import java.util.List;

public class VipStateNotifier extends ObserverList<VipStateNotifier.VipStateListener> {

    private static final VipStateNotifier INSTANCE = new VipStateNotifier();

    /**
     * 标记：是否已过期
     */
    private boolean expired;

    /**
     * 标记：是否即将过期（1天之内）
     */
    private boolean expiringSoon;

    private VipStateNotifier() {
        // Empty
    }

    public static VipStateNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is set only when getObservers returns null; with a non-null list, even an empty
     * one, listeners are called and the flag stays unset.
     */
    public void notifyExpired() {
        List<VipStateListener> targets = getObservers();
        if (targets != null) {
            for (VipStateListener target : targets) {
                target.onExpired();
            }
        } else {
            this.markExpired();
        }
    }

    public void notifyExpiringSoon() {
        List<VipStateListener> targets = getObservers();
        if (targets != null) {
            for (VipStateListener target : targets) {
                target.onExpiringSoon();
            }
        } else {
            this.markExpiringSoon();
        }
    }

    public void notifyVipEnded() {
        // Always shows the notification and records it in ConfigManager, keyed by the current
        // account id and Identify's expiry time rather than checkVipExpiry's arguments.
        AppNotificationManager.showVipWillExpireNotification();
        ConfigManager.getInstance().addTwoDayVipExpiredNotify(AccountManager.getInstance().getUserId(), Identify.getVipExpireTime());
        List<VipStateListener> targets = getObservers();
        if (targets != null) {
            for (VipStateListener target : targets) {
                target.onVipEnded();
            }
        }
    }

    public void checkVipExpiry(String userId, String expireTime, boolean reset) {
        this.expired = false;
        this.expiringSoon = false;
        // A reset skips the time checks entirely: the expired notice fires unless already recorded
        // for this pair, and the method returns.
        if (reset) {
            if (!ConfigManager.getInstance().containsVipExpiredNotify(userId, expireTime)) {
                notifyExpired();
            }
            return;
        }
        if (TextUtils.isEmpty(expireTime) || TextUtils.isEmpty(userId)) {
            return;
        }
        long td = DateUtils.parseDate(expireTime, "yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // An expiry that is already past raises nothing on this path.
        if (td <= now)
            return;
        // 提前一天提示Vip将过期
        if (DateUtils.addDays(now, 1) > td) {
            if (!ConfigManager.getInstance().isVipExpiringSoonNotified(userId, expireTime)) {
                notifyExpiringSoon();
            }
        }
        // The two windows overlap. At 20 hours before expiry both branches run; at 36 hours only
        // this one runs, reporting SERVICE_VIPWILLEXPIRED and calling notifyVipEnded.
        if (DateUtils.addDays(now, 2) > td) {
            if (!ConfigManager.getInstance().isVipWillExpireNotified(userId, expireTime)) {
                Context ctx = AppMain.getContext();
                Statistic.reportEvent(ctx, Statistic.Event.SERVICE_VIPWILLEXPIRED);
                notifyVipEnded();
            }
        }
    }

    public boolean isExpired() {
        return this.expired;
    }

    public void markExpired() {
        this.expired = true;
    }

    public void clearExpired() {
        this.expired = false;
    }

    public boolean isExpiringSoon() {
        return this.expiringSoon;
    }

    public void markExpiringSoon() {
        this.expiringSoon = true;
    }

    public void clearExpiringSoon() {
        this.expiringSoon = false;
    }

    public interface VipStateListener {

        void onExpired();

        void onExpiringSoon();

        void onVipEnded();
    }

}
