/*
 * The third-party splash ad, backed by the shared AdTaskScheduler. create returns null below
 * Android O, and also for a logged-in user whose app user type passes isInRange7To10. prepare
 * starts the scheduler loading, and needWait stays true until the scheduler reports that loading
 * has finished. show maps the scheduler's state to callback results.
 */
package cn.valnetia.gamemaster.ad.splash;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.ad.AdTaskScheduler;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.Logger;
import com.dalvolin.common.utils.DalvolinEnvUtils;

/**
 * 第三方开屏广告
 */
public class TripartiteSplashAd extends BaseSplashAd {

    private static final String TAG = "ContosoAD";
    private static final String TAG_TRIPARTITE = "SplashAdTripartite";

    public static TripartiteSplashAd create() {
        if (DalvolinEnvUtils.isSdkBelowO()) {
            Logger.debug(TAG, String.format("[%s] - create null: SDK version under O.", TAG_TRIPARTITE));
            return null;
        }

        // 已登录的付费VIP用户，在这里不展示“开屏广告”
        if (AccountManager.isLoggedIn()
                && AccountManager.getInstance().getLocalUserInfo() != null
                && UserAuthManager.isInRange7To10(AccountManager.getInstance().getLocalUserInfo().getAppUserType())) {
            Logger.debug(TAG, String.format("[%s] - create null: vip paid user, appUserType = %s",
                    TAG_TRIPARTITE, Integer.valueOf(AccountManager.getInstance().getLocalUserInfo().getAppUserType())));
            return null;
        }
        return new TripartiteSplashAd();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean needWait() {
        // Negates the scheduler's flag, so the splash keeps waiting until the load started in
        // prepare finishes.
        boolean result = !AdTaskScheduler.getInstance().isLoadFinished();
        Logger.debug(TAG, String.format("[%s] - need wait:%s", TAG_TRIPARTITE, result));
        return result;
    }

    @Override
    public void prepare(Activity activity) {
        AdTaskScheduler.getInstance().load(activity);
    }

    @Override
    public void show(@NonNull Activity splashActivity, @NonNull SplashAd2.ShowCallback callback) {
        int adType = getType();
        // Result -1 means there was no ad to show, 0 that showAd succeeded and 1 that it failed.
        // The callback is invoked exactly once on every path.
        if (!AdTaskScheduler.getInstance().hasAd()) {
            // 无“第三方广告数据”，回调后返回
            callback.call(adType, -1);
            return;
        }
        if (AdTaskScheduler.getInstance().showAd()) {
            // 显示广告成功
            callback.call(adType, 0);
        } else {
            // 显示广告失败
            callback.call(adType, 1);
        }
    }
}
