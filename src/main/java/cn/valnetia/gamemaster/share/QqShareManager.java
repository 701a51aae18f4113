/*
 * Starts QQ and Qzone shares through the Tencent SDK and reports each outcome to one
 * ShareCallback. share() passes content and a type to shareByType, which fills a Bundle with
 * title, summary, link and image and records the chosen type in shareType before calling the SDK.
 * Each SDK call gets a QqShareListener that turns onComplete, onError and onCancel into
 * ShareListener result codes and passes them, with the stored shareType, to the callback. Two
 * static helpers share a local image file with a caller-supplied Tencent instance and listener,
 * outside this flow.
 */
package cn.valnetia.gamemaster.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqShareManager {
    public static final int TYPE_QQ = 1;
    public static final int TYPE_QZONE = 2;
    public static final int TYPE_WEBPAGE = 3;

    private static final String LOG_TAG = "ShareModule";
    private static final String LOG_PREFIX = "QQShareManager";

    /**
     * Single receiver of results; while it is null, results are only logged. Set it before share()
     * to receive the outcome of that share.
     */
    private ShareCallback callback;
    /**
     * Written by shareNewsToQq or shareNewsToQzone just before the SDK call and read when the
     * result arrives, so a result is tagged with the type of the most recent share started on this
     * instance.
     */
    private int shareType;

    /**
     * SDK listener for shares started by this manager; as an inner class it reads the enclosing
     * callback and shareType at the moment each result arrives, not when it was created.
     */
    private final class QqShareListener implements IUiListener {

        public QqShareListener(ShareTarget shareTarget) {
        }

        @Override
        public void onComplete(Object response) {
            notifyCallback(ShareListener.RESULT_SUCCESS);
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - share call back:onComplete:%s", LOG_PREFIX, response));
        }

        @Override
        public void onError(UiError uiError) {
            // The SDK's error message is shown to the user before the error result is reported.
            ToastUtil.showToast(uiError.errorMessage);
            notifyCallback(ShareListener.RESULT_ERROR);
            DalvolinLog.error(LOG_TAG, String.format("[%s] - share call back:onError:%s", LOG_PREFIX, uiError));
        }

        @Override
        public void onCancel() {
            notifyCallback(ShareListener.RESULT_CANCEL);
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - share call back:onCancel", LOG_PREFIX));
        }

        @Override
        public void onWarning(int errCode) {
            // Warnings are only logged; the callback receives nothing for them.
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - share call back:onWarning:%s", LOG_PREFIX, errCode));
        }

        private void notifyCallback(int resultCode) {
            if (callback != null) {
                callback.onShareResult(shareType, resultCode);
            }
        }
    }

    /**
     * Passes the application context rather than the given one, so an Activity passed here is not
     * handed to the SDK.
     */
    public static Tencent createQqInstance(Context context) {
        return Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
    }

    /**
     * Builds a fresh Tencent instance for every share, then hands the filled Bundle and a new
     * listener to shareToQQ.
     */
    private void shareToQq(@NonNull Activity activity, @NonNull Bundle params) {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        // A RuntimeException from the SDK is reported as RESULT_ERROR, so share() does not throw from this call.
        try {
            tencent.shareToQQ(activity, params, new QqShareListener(ShareTarget.SHARE_TO_QQ));
        } catch (RuntimeException e) {
            notifyShareError(e);
        }
    }

    /**
     * Same as shareToQq but calls shareToQzone; a RuntimeException is turned into RESULT_ERROR in
     * the same way.
     */
    private void shareToQzone(@NonNull Activity activity, @NonNull Bundle params) {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        try {
            tencent.shareToQzone(activity, params, new QqShareListener(ShareTarget.SHARE_TO_ZONE));
        } catch (RuntimeException e) {
            notifyShareError(e);
        }
    }

    /**
     * Reports a failure to start the share; the caller has already set shareType, so the error
     * carries TYPE_QQ or TYPE_QZONE.
     */
    private void notifyShareError(RuntimeException e) {
        DalvolinLog.error(LOG_TAG, String.format("[%s] - share start failed:%s", LOG_PREFIX, e));
        if (callback != null) {
            callback.onShareResult(shareType, ShareListener.RESULT_ERROR);
        }
    }

    /**
     * Only TYPE_QZONE goes to Qzone; TYPE_QQ, TYPE_WEBPAGE and any other value take the QQ path,
     * so type 3 or 0 shares to QQ.
     */
    private void shareByType(Activity activity, int type, ShareContent content) {
        Bundle params = new Bundle();
        switch (type) {
            case TYPE_QZONE:
                shareNewsToQzone(activity, content, params);
                break;
            case TYPE_QQ:
            default:
                shareNewsToQq(activity, content, params);
                break;
        }
    }

    private void shareNewsToQq(Activity activity, ShareContent content, Bundle params) {
        params.putString("title", content.getTitle());
        params.putString("summary", content.getSummary());
        params.putInt("req_type", 1);
        params.putString("targetUrl", content.getTargetUrl());
        params.putString("imageUrl", content.getImageUrl());
        shareType = TYPE_QQ;
        shareToQq(activity, params);
    }

    /**
     * Unlike the QQ path, Qzone takes its image under the same key as a one-element string list,
     * not a plain string.
     */
    private void shareNewsToQzone(Activity activity, ShareContent content, Bundle params) {
        params.putString("title", content.getTitle());
        params.putString("summary", content.getSummary());
        params.putInt("req_type", 1);
        params.putString("targetUrl", content.getTargetUrl());
        ArrayList<String> imageUrls = new ArrayList<>();
        String imageUrl = content.getImageUrl();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        shareType = TYPE_QZONE;
        shareToQzone(activity, params);
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Routes by the type argument only; the content's own getType() is not consulted.
     */
    public void share(Activity activity, ShareContent shareContent, int type) {
        shareByType(activity, type, shareContent);
    }

    /**
     * Static and independent of callback and shareType: the result goes only to the given
     * listener, and the file path is sent under the imageLocalUrl key.
     */
    public static void shareLocalImage(Activity activity, Tencent tencent, String path, final IUiListener shareListener) {
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", path);
        params.putInt("req_type", 5);
        final QQShare qqShare = new QQShare(activity, tencent.getQQToken());
        qqShare.shareToQQ(activity, params, shareListener);
    }

    /**
     * Builds the same local-image Bundle plus cflag and appName entries, and still sends it
     * through QQShare.shareToQQ with the given listener.
     */
    public static void shareLocalImageToQzone(Activity activity, Tencent tencent, String path, final IUiListener shareListener) {
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", path);
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);
        params.putString("appName", "");

        final QQShare qqShare = new QQShare(activity, tencent.getQQToken());
        qqShare.shareToQQ(activity, params, shareListener);
    }

    /**
     * type is TYPE_QQ or TYPE_QZONE as stored in shareType; result is RESULT_SUCCESS,
     * RESULT_CANCEL or RESULT_ERROR from ShareListener.
     */
    public interface ShareCallback {
        void onShareResult(int type, int result);
    }

    /**
     * Supplies the Bundle values for share(); each getter is read once per share, and getType()
     * plays no part in the routing.
     */
    public abstract static class ShareContent {

        protected abstract String getSummary();

        protected abstract String getImageUrl();

        protected abstract int getType();

        protected abstract String getTitle();

        protected abstract String getTargetUrl();
    }

    /**
     * Fixed-value content; getType() always reports TYPE_WEBPAGE, whatever type share() is given.
     */
    public static class QqShareContent extends ShareContent {
        private String title;
        private String summary;
        private String targetUrl;
        private String imageUrl;

        public QqShareContent(String title, String summary, String targetUrl, String imageUrl) {
            this.title = title;
            this.summary = summary;
            this.targetUrl = targetUrl;
            this.imageUrl = imageUrl;
        }

        @Override
        protected String getSummary() {
            return summary;
        }

        @Override
        protected String getImageUrl() {
            return imageUrl;
        }

        @Override
        protected int getType() {
            return TYPE_WEBPAGE;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getTargetUrl() {
            return targetUrl;
        }
    }
}
