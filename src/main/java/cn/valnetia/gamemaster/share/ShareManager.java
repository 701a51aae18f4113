/*
 * Routes a ShareItem to WeChat, QQ, Qzone or the browser. share and shareWithBitmap read the
 * item's content, summary, target text and image address and package them for the chosen platform;
 * for invitation shares they also send an analytics event. They differ only in the WeChat
 * thumbnail: a bundled drawable versus the item's own bitmap. Missing-app failures go to the
 * ShareCallback set on the shared singleton, and QQ results come back through dispatchQqResult to
 * ShareNotifier.
 */
package cn.valnetia.gamemaster.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.ShareDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.wxapi.AppNotInstalledException;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.RegionUtils;

public class ShareManager {

    private static ShareManager instance;

    /**
     * Shared by all share calls on the singleton; when null, no defect result is reported.
     */
    private ShareDialog.ShareCallback callback;

    private ShareManager() {
    }

    /**
     * 朋友圈和微信都调用这个
     */
    static WeChatShareHelper.WxDrawableShareContent createDrawableParams(String summary,
                                                                         String url,
                                                                         String title,
                                                                         Drawable icon) {
        return new WeChatShareHelper.WxDrawableShareContent(summary, url, title, icon);
    }

    static WeChatShareHelper.WxBitmapShareContent createBitmapParams(String summary,
                                                                     String url,
                                                                     String title,
                                                                     Bitmap bitmap) {
        return new WeChatShareHelper.WxBitmapShareContent(summary, url, title, bitmap);
    }

    /**
     * Both WeChat targets map to WEIXIN and both QQ targets to QQ; a null target and targets
     * without a case, such as SHARE_TO_BROWSER, give null.
     */
    public static UiUtils.SocialPlatform toPlatform(ShareTarget target) {
        if (target == null) {
            return null;
        }
        UiUtils.SocialPlatform platform = null;
        switch (target) {
            case SHARE_TO_FRIENDS:
            case SHARE_TO_WEIXIN:
                platform = UiUtils.SocialPlatform.WEIXIN;
                break;
            case SHARE_TO_QQ:
            case SHARE_TO_ZONE:
                platform = UiUtils.SocialPlatform.QQ;
                break;
            case SHARE_TO_SINA:
                platform = UiUtils.SocialPlatform.SINA;
                break;
        }
        return platform;
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Decodes the same type codes shareToQq passes to QqShareManager.share, 1 for QQ and 2 for
     * Qzone; any other code is dropped without notifying.
     */
    private static void dispatchQqResult(int type, int result) {
        ShareTarget target = null;
        if (type == 1) {
            target = ShareTarget.SHARE_TO_QQ;
        } else if (type == 2) {
            target = ShareTarget.SHARE_TO_ZONE;
        }
        if (target == null) {
            return;
        }
        ShareNotifier.getInstance().dispatchResult(target, result);
    }

    static void bindQqListener(QqShareManager manager) {
        // Each QqShareManager created in shareToQq is bound here before sharing, so its results
        // reach ShareNotifier.
        manager.setCallback(ShareManager::dispatchQqResult);
    }

    private static void openBrowser(Context context, String shareUrl) {
        // The browser target passes the item's per-target content as the address; if no app can
        // view it, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(shareUrl);
        intent.setData(uri);
        context.startActivity(intent);
    }

    private static void shareToQq(Activity activity, ShareTarget target,
                                  QqShareManager.ShareContent shareContent,
                                  @Nullable ShareDialog.ShareCallback callback) {
        // The defect result is reported whenever QQ is missing, even when the share then still
        // goes ahead because acceleration is available.
        if (!RegionUtils.isQqInstalled(activity) && callback != null) {
            callback.onResult("qq", "defect");
        }

        // Sharing is attempted unless QQ is missing and AccelManager reports acceleration
        // unavailable; any target other than SHARE_TO_QQ is sent as type 2.
        if (!RegionUtils.isQqInstalled(activity) &&
                !AccelManager.getInstance().isAccelAvailable()) {
            ToastUtil.showStringResToast(R.string.qq_no_install);
        } else {
            QqShareManager qqManager = new QqShareManager();
            bindQqListener(qqManager);
            if (ShareTarget.SHARE_TO_QQ == target) {
                qqManager.share(activity, shareContent, 1);
            } else {
                qqManager.share(activity, shareContent, 2);
            }
        }
    }

    /**
     * Returns true once the WeChat helper accepts the share. An AppNotInstalledException shows its
     * message, reports a wx defect to a non-null callback and returns false. Type 0 is used for a
     * chat and 1 for moments.
     */
    private static boolean shareToWeixin(Activity activity,
                                         int type, WeChatShareHelper.WxShareContent  shareContent,
                                         @Nullable ShareDialog.ShareCallback callback) {
        try {
            WeChatShareHelper.shareToWeChat(activity, shareContent, type);
            return true;
        } catch (AppNotInstalledException e) {
            ToastUtil.showToast(e.getMessage());
            if (callback != null) {
                callback.onResult("wx", "defect");
            }
        }
        return false;
    }

    /**
     * Reads all item values before the switch, including ones the chosen target does not use.
     * WeChat receives the summary, the target text as url, the per-target content as title and the
     * bundled icon; QQ gets the same three strings plus the image address. A null target throws
     * NullPointerException at the switch, and targets without a case, such as SHARE_TO_SINA, share
     * nothing and log no event.
     */
    public void share(@NonNull Activity activity, @NonNull ShareItem shareItem, @NonNull ShareTarget target) {
        String content = shareItem.getContentFor(target);
        String summary = shareItem.getSummary(activity);
        String shareUrl = shareItem.getTargetUrl(activity);
        String iconUrl = shareItem.getImageUrl(activity);
        ShareOrigin from = shareItem.getSource();
        Drawable drawable = UiUtils.getDrawableById(activity, R.mipmap.xunyou_small_icon);

        // 邀请分享需要在这里统计事件
        UmengStatistic.StatisticEvent event = null;
        switch (target) {
            case SHARE_TO_WEIXIN: // 微信
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_WECHAT;
                shareToWeixin(activity, 0, createDrawableParams(summary, shareUrl, content, drawable), callback);
                break;
            case SHARE_TO_FRIENDS: // wx朋友圈
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_MOMENTS;
                shareToWeixin(activity, 1, createDrawableParams(summary, shareUrl, content, drawable), callback);
                break;
            case SHARE_TO_QQ: // qq
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_QQ;
                shareToQq(activity, target, new QqShareManager.QqShareContent(summary, shareUrl, content, iconUrl), callback);
                break;
            case SHARE_TO_ZONE: // qq空间
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_SPACE;
                shareToQq(activity, target, new QqShareManager.QqShareContent(summary, shareUrl, content, iconUrl), callback);
                break;
            case SHARE_TO_BROWSER: // 浏览器
                openBrowser(activity, content);
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_BROWSER;
                break;
        }
        // Only invitation shares are counted, and only for targets that set an event above.
        if (from == ShareOrigin.SHARE_FROM_INVITE && event != null) {
            UmengStatistic.sendEvent(activity, event);
        }
    }

    /**
     * Same routing and event rule as share, except that WeChat receives the item's getBitmap
     * result instead of the bundled drawable; QQ and the browser are handled identically.
     */
    public void shareWithBitmap (@NonNull Activity activity, @NonNull ShareItem shareItem, @NonNull ShareTarget target) {
        String content = shareItem.getContentFor(target);
        String summary = shareItem.getSummary(activity);
        String shareUrl = shareItem.getTargetUrl(activity);
        String iconUrl = shareItem.getImageUrl(activity);
        ShareOrigin from = shareItem.getSource();

        // 邀请分享需要在这里统计事件
        UmengStatistic.StatisticEvent event = null;
        switch (target) {
            case SHARE_TO_WEIXIN: // 微信
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_WECHAT;
                shareToWeixin(activity, 0, createBitmapParams(summary, shareUrl, content, shareItem.getBitmap(activity)), callback);
                break;
            case SHARE_TO_FRIENDS: // wx朋友圈
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_MOMENTS;
                shareToWeixin(activity, 1, createBitmapParams(summary, shareUrl, content, shareItem.getBitmap(activity)), callback);
                break;
            case SHARE_TO_QQ: // qq
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_QQ;
                shareToQq(activity, target, new QqShareManager.QqShareContent(summary, shareUrl, content, iconUrl), callback);
                break;
            case SHARE_TO_ZONE: // qq空间
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_SPACE;
                shareToQq(activity, target, new QqShareManager.QqShareContent(summary, shareUrl, content, iconUrl), callback);
                break;
            case SHARE_TO_BROWSER: // 浏览器
                openBrowser(activity, content);
                event = UmengStatistic.StatisticEvent.EVENT_SHARE_H5_INVITE_BROWSER;
                break;
        }
        if (from == ShareOrigin.SHARE_FROM_INVITE && event != null) {
            UmengStatistic.sendEvent(activity, event);
        }
    }

    /**
     * Replaces the callback for all later shares through this singleton; pass null to stop
     * reporting.
     */
    public void setCallback(@Nullable ShareDialog.ShareCallback callback) {
        this.callback = callback;
    }
}
