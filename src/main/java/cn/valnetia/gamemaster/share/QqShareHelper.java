/*
 * Shares a title, summary, link and image through the Tencent QQ SDK, either to a QQ chat or to
 * Qzone, and reports the outcome to one optional ShareResultListener. share picks the path from
 * the type, fills a Bundle with the SDK keys, records the path in shareType and hands a
 * QqShareListener to the SDK. That listener later reports the recorded path with code 0 for
 * complete, 1 for cancel or 2 for error.
 */
package cn.valnetia.gamemaster.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqShareHelper {

    public void share(Activity activity, ShareContent content, int shareType) {
        dispatchShare(activity, shareType, content);
    }

    private void dispatchShare(Activity activity, int type, ShareContent content) {

        Bundle params = new Bundle();
        // Only ZONE_TYPE_FRIEND goes to Qzone; every other value, ZONE_TYPE_QQ or not, goes to a
        // QQ chat.
        if (type == ZONE_TYPE_FRIEND) {
            shareToZone(activity, content, params);
        } else {
            shareToQq(activity, content, params);
        }
    }

    public abstract static class ShareContent {

        protected abstract String getSummary();

        protected abstract String getTitle();

        protected abstract String getTargetUrl();

        protected abstract String getImageUrl();
    }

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
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getTargetUrl() {
            return targetUrl;
        }

        @Override
        protected String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * Holds the last path started and is read by the listener when a result arrives; all pending
     * results share this one value.
     */
    private int shareType;
    private ShareResultListener listener;
    public final static int ZONE_TYPE_QQ = 1;
    public final static int ZONE_TYPE_FRIEND = 2;

    private void shareToQq(Activity activity, ShareContent content, Bundle params) {
        params.putString("title", content.getTitle());
        params.putString("summary", content.getSummary());
        params.putInt("req_type", 1);
        params.putString("targetUrl", content.getTargetUrl());
        params.putString("imageUrl", content.getImageUrl());
        shareType = ZONE_TYPE_QQ;
        // The SDK instance is created with the application context; the activity is passed only to
        // shareToQQ.
        Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext()).shareToQQ(activity, params, new QqShareListener(ShareTarget.SHARE_TO_QQ));
    }

    private void shareToZone(Activity activity, ShareContent content, Bundle params) {
        params.putString("title", content.getTitle());
        params.putString("summary", content.getSummary());
        params.putInt("req_type", 1);
        params.putString("targetUrl", content.getTargetUrl());

        // Qzone takes the image as a list of URLs under the same key, here holding just the one
        // image.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(content.getImageUrl());
        params.putStringArrayList("imageUrl", imageUrls);
        shareType = ZONE_TYPE_FRIEND;
        Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext()).shareToQzone(activity, params, new QqShareListener(ShareTarget.SHARE_TO_ZONE));
    }

    private final class QqShareListener implements IUiListener {

        public QqShareListener(ShareTarget type) {
        }

        @Override
        public void onCancel() {
            reportResult(1);
        }

        @Override
        public void onComplete(Object object) {
            reportResult(0);
        }

        @Override
        public void onError(UiError e) {
            // The SDK's error message is shown to the user before the failure is reported.
            UiUtils.showToastWithDuration(e.errorMessage, Toast.LENGTH_SHORT);
            reportResult(2);
        }

        /**
         * Warnings are ignored and report no result.
         */
        @Override
        public void onWarning(int code) {
        }

        /**
         * Does nothing when no listener is set, so results arriving before setListener are lost.
         */
        private void reportResult(int errorCode) {
            if (listener != null) {
                listener.onResult(shareType, errorCode);
            }
        }
    }

    public void setListener(ShareResultListener listener) {
        this.listener = listener;
    }

    public interface ShareResultListener {
        void onResult(int shareType, int errorCode);
    }
}
