/*
 * An action-sheet dialog that lists share targets for a ShareItem and passes the chosen one to
 * ShareManager. Static helpers build it from a ShareOrigin, with optional text and a result
 * callback, or from a ready ShareItem. A static flag plus a weak reference to its activity keeps a
 * second sheet from opening while one is up in a live activity. Choosing a target reports a click
 * event. If the platform is installed, it registers a ShareResultListener with ShareNotifier and
 * starts the share. That listener maps the result to a channel/result pair for the callback and
 * sends a share statistics event.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.share.DefaultShareInfo;
import cn.valnetia.gamemaster.share.PushShareInfo;
import cn.valnetia.gamemaster.share.ShareItem;
import cn.valnetia.gamemaster.share.ShareManager;
import cn.valnetia.gamemaster.share.ShareNotifier;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.share.ShareTarget;
import cn.valnetia.gamemaster.share.ui.ShareLayout;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ShareDialog extends ActionSheetDialog {

    /**
     * Shared by all instances. show() sets it and dismiss() clears it.
     */
    private static boolean isShowing;

    /**
     * Activity that owns the dialog currently counted by isShowing.
     */
    private static WeakReference<Activity> showingActivity;

    /**
     * The result strings passed to ShareCallback are SUCCESS, FALSE_VALUE and CANCEL_VALUE.
     */
    private static final String SUCCESS = "success";
    private static final String FALSE_VALUE = "false";
    private static final String CANCEL_VALUE = "cancle";

    public static final String DEFECT = "defect";

    /**
     * Channel strings for ShareCallback. WX covers both Weixin targets, and QQ covers QQ and the
     * zone target.
     */
    public static final String WX = "wx";
    public static final String QQ = "qq";

    private static final String LOG_TAG = "DalvolinShare";
    private static final String LOG_PREFIX = "MainShareDialog";

    private Map<String, String> extraParams;
    private ShareCallback callback;
    private final ShareItem shareInfo;
    private final ShareOrigin source;

    private final class ShareResultListener extends ShareLayout.BaseShareListener {

        private static final String RESULT_SUCCEED = "succeed";
        private static final String RESULT_FAILED = "failed";

        /**
         * Any target not matched here, SHARE_TO_ZONE included, is reported as "space".
         */
        private String getShareWay(ShareTarget target) {
            if (target.ordinal() == ShareTarget.SHARE_TO_WEIXIN.ordinal()) {
                return "wechat";
            } else if (target.ordinal() == ShareTarget.SHARE_TO_QQ.ordinal()) {
                return "qq";
            } else if (target.ordinal() == ShareTarget.SHARE_TO_SINA.ordinal()) {
                return "weibo";
            } else if (target.ordinal() == ShareTarget.SHARE_TO_FRIENDS.ordinal()) {
                return "moments";
            } else {
                return "space";
            }
        }

        /**
         * For example, SHARE_TO_FRIENDS with errCode 1 gives (WX, CANCEL_VALUE). A target outside
         * the four listed gives an empty channel, and any errCode other than 0 or 1 gives
         * FALSE_VALUE.
         */
        private void notifyCallback(ShareTarget target, int errCode, @NonNull ShareCallback callback) {
            String channel;
            String code;
            if (target.ordinal() == ShareTarget.SHARE_TO_WEIXIN.ordinal()
                    || target.ordinal() == ShareTarget.SHARE_TO_FRIENDS.ordinal())
                channel = WX;
            else if (target.ordinal() == ShareTarget.SHARE_TO_QQ.ordinal()
                    || target.ordinal() == ShareTarget.SHARE_TO_ZONE.ordinal())
                channel = QQ;
            else
                channel = "";

            switch (errCode) {
                case 0:
                    code = SUCCESS;
                    break;
                case 1:
                    code = CANCEL_VALUE;
                    break;
                default:
                    code = FALSE_VALUE;
                    break;
            }

            callback.onResult(channel, code);
        }


        @Override
        public void onShareResult(ShareTarget target, int errCode) {
            // The dialog's callback is notified before the base listener handles the result.
            if (callback != null)
                notifyCallback(target, errCode, callback);
            super.onShareResult(target, errCode);
            // The map is reused across results and cleared first, so a share_from key from an
            // earlier result does not carry over.
            if (extraParams == null) {
                extraParams = new HashMap<>();
            } else {
                extraParams.clear();
            }
            if (errCode == 0) {
                extraParams.put("share_result", RESULT_SUCCEED);
            } else {
                extraParams.put("share_result", RESULT_FAILED);
            }
            extraParams.put("share_way", getShareWay(target));
            // This local shadows the field and holds DefaultShareInfo's tag for the dialog's
            // origin. It is added only when non-empty.
            String source = DefaultShareInfo.sourceTag(ShareDialog.this.source);
            if (!TextUtils.isEmpty(source)) {
                extraParams.put("share_from", source);
            }
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.EVENT_SHARE, extraParams);
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }

    public interface ShareCallback {
        /**
         * 分享回调结果
         *
         * @param shareChannel 分享渠道
         * @param shareResult  分享结果
         */
        void onResult(@NonNull String shareChannel, @NonNull String shareResult);
    }

    public ShareDialog(@NonNull Activity activity, @NonNull ShareItem shareInfo) {
        super(activity);
        this.shareInfo = shareInfo;
        this.source = shareInfo.getSource();
        // createContentView passes this.source to ShareLayout, so this call has to follow the
        // assignments above.
        refresh();
    }

    /**
     * Builds the sheet's buttons again for this dialog's source; the base class first builds them
     * before the source is set.
     */
    public void refresh() {
        contentView = createContentView();
        setContentView(contentView);
    }

    /**
     * 弹出 ShareDialog
     */
    public static ShareDialog showFrom(@NonNull Activity a, ShareOrigin origin) {
        // Passes null text, so DefaultShareInfo builds the content from the origin alone.
        return showWithText(a, origin, null);
    }

    public static ShareDialog showWithText(@NonNull Activity a, ShareOrigin origin, String text) {
        ShareDialog result = new ShareDialog(a, DefaultShareInfo.create(origin, text));
        result.show();
        return result;
    }

    public static ShareDialog showWithCallback(
            @NonNull Activity a, ShareOrigin origin, String text, @NonNull ShareCallback callback) {
        DalvolinLog.debug(LOG_TAG,
                String.format("[%s] - create and show share from:%s, content:%s", LOG_PREFIX, origin, text));
        ShareDialog result = new ShareDialog(a, DefaultShareInfo.create(origin, text));
        result.setCallback(callback);
        result.show();
        return result;
    }

    public static ShareDialog showShareInfo(@NonNull Activity a, @NonNull ShareItem shareInfo) {
        ShareDialog result = new ShareDialog(a, shareInfo);
        result.show();
        return result;
    }

    /**
     * Dismisses first, then sets this dialog's callback on the shared ShareManager right before
     * sharing.
     */
    private void shareViaSource(Activity a, ShareItem shareInfo, ShareTarget target) {
        dismiss();
        ShareManager manager = ShareManager.getInstance();
        manager.setCallback(this.callback);
        manager.share(a, shareInfo, target);
    }

    private void onShareTarget(ShareTarget target) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - share to :%s", LOG_PREFIX, source));
        // No return follows this block, so the popup click report below also runs for a cancel.
        if (target == ShareTarget.SHARE_CANCEL) {
            if (callback != null) {
                callback.onResult("", CANCEL_VALUE);
            }
            dismiss();
        }

        reportPopupClick(target);

        // When the platform is not installed, no listener is registered, no share starts, and the
        // sheet stays open.
        if (UiUtils.isPlatformInstalled(AppMain.getContext(),
                ShareManager.toPlatform(target))) {
            ShareNotifier.getInstance().addListener(new ShareResultListener());
            // Information and push-message sources go through ShareManager.share; every other
            // source goes through shareWithBitmap.
            if (this.source == ShareOrigin.SHARE_FROM_INFORMATION
                    || this.source == ShareOrigin.SHARE_FROM_PUSH_MESSAGE) {
                shareViaSource(activity, this.shareInfo, target);
            } else {
                shareDirect(activity, this.shareInfo, target);
            }
        }
    }


    /**
     * 上报弹窗点击事件
     */
    private void reportPopupClick(ShareTarget target) {
        // Reports only for SHARE_FROM_INFORMATION with a non-empty title, and the title is sent as
        // popup_source.
        if (shareInfo == null) {
            return;
        }
        String source = shareInfo.getTitle();
        if (this.source == ShareOrigin.SHARE_FROM_INFORMATION && !StringUtils2.isEmpty(source)) {
            String action = "";
            // Targets not listed here are reported with an empty action.
            switch (target) {
                case SHARE_TO_ZONE:
                    action = "qq_space";
                    break;

                case SHARE_TO_WEIXIN:
                    action = "weixin";
                    break;

                case SHARE_TO_FRIENDS:
                    action = "weixin_friend_circle";
                    break;

                case SHARE_TO_QQ:
                    action = "qq";
                    break;
            }
            SensorsStatistic.trackEventWithParams("app_popup_click", "popup_name", "share", "popup_source", source, "click_action", action);
        }
    }

    /**
     * 上报弹窗展示事件
     */
    private void reportPopupShow() {
        if (shareInfo == null) {
            return;
        }
        String source = shareInfo.getTitle();
        if (this.source == ShareOrigin.SHARE_FROM_INFORMATION && !StringUtils2.isEmpty(source)) {
            SensorsStatistic.trackEventWithParams("app_popup_show", "popup_name", "share", "popup_source", source);
        }
    }

    /**
     * Matches shareViaSource except that it calls shareWithBitmap.
     */
    private void shareDirect(Activity a, ShareItem shareInfo, ShareTarget target) {
        dismiss();
        ShareManager manager = ShareManager.getInstance();
        manager.setCallback(this.callback);
        manager.shareWithBitmap(a, shareInfo, target);
    }

    /**
     * Unlike the two methods above, this does not dismiss the dialog.
     */
    private void shareContentVia(Activity a, PushShareInfo pushShareInfo, ShareTarget target) {
        ShareManager manager = ShareManager.getInstance();
        manager.setCallback(this.callback);
        manager.share(a, pushShareInfo, target);
    }

    @Override
    View createContentView() {
        // onShareTarget receives the target the user picks in the layout.
        return ShareLayout.createView(activity, this::onShareTarget, this.source);
    }

    @Override
    public void dismiss() {
        // The static flag is cleared after the base dismiss, which lets the next show() proceed.
        super.dismiss();
        isShowing = false;
    }

    public void setCallback(@NonNull ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Shares without using the sheet. The result listener is registered only when the platform is
     * installed.
     */
    public void shareContent(Activity a, PushShareInfo pushShareInfo, ShareTarget target) {
        if (UiUtils.isPlatformInstalled(AppMain.getContext(), ShareManager.toPlatform(target))) {
            ShareNotifier.getInstance().addListener(new ShareResultListener());
            shareContentVia(a, pushShareInfo, target);
        }
    }

    @Override
    public void show() {
        // For example, with a sheet up in a live activity A, a second show() returns here. If A
        // has been destroyed or collected, the stale flag is ignored.
        Activity owner = showingActivity == null ? null : showingActivity.get();
        if (isShowing && owner != null && !UiUtils.isActivityGone(owner)){
            return;
        }
        // When this dialog's own activity is gone, nothing is shown and the static state stays
        // unchanged.
        if(UiUtils.isActivityGone(activity)){
            return;
        }
        isShowing = true;
        showingActivity = new WeakReference<>(activity);
        super.show();
        // The show event is reported only after super.show() has been called.
        reportPopupShow();
    }
}
