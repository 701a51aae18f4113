/*
 * Shares text, an image or a web page card through the Sina Weibo SDK and reports the outcome to
 * one optional WeiboShareListener. share registers a new WbShareHandler, builds a
 * WeiboMultiMessage from a WeiboShareContent and keeps the handler so that handleResponse can
 * later pass the returned Intent back to it. The SDK then calls the WbShareCallback methods, which
 * turn into codes 0 for success, 1 for cancel or 2 for failure. The instance is one shared object,
 * so the listener and the stored handler belong to whichever caller set them last.
 */
package cn.valnetia.gamemaster.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareManager implements WbShareCallback {

    private static final WeiboShareManager instance = new WeiboShareManager();

    private WeiboShareListener listener;
    private WbShareHandler shareHandler;

    private WeiboShareManager() {

    }

    public static WeiboShareManager getInstance() {
        return instance;
    }

    public void share(Activity activity, WeiboShareContent content) {
        // The handler from this call replaces any earlier one and is the one
        // handleResponse(Intent) uses; when registration fails the field is left null.
        shareHandler = createShareHandler(activity);
        if (shareHandler == null) {
            // A failed registration takes the same path as an SDK failure, so the user sees the
            // toast and the listener gets SHARE_FAILED.
            onWbShareFail();
            return;
        }
        WeiboMultiMessage weiMessage = new WeiboMultiMessage();

        // Exactly one part of the message is filled, chosen by content type; an unknown type sends
        // the message with no part set.
        switch (content.getShareType()) {
            case WeiboShareContent.TYPE_TEXT:
                weiMessage.textObject = createTextObject(content.getText());
                break;

            case WeiboShareContent.TYPE_IMAGE:
                weiMessage.imageObject = createImageObject(content.getImageResId(), activity);
                break;

            case WeiboShareContent.TYPE_WEB:
                weiMessage.mediaObject = createWebpageObject(content, activity);
                break;

            default:
                break;
        }

        shareHandler.shareMessage(weiMessage, false);
    }

    public void handleResponse(Activity activity, Intent intent) {
        // Builds a fresh registered handler for this response only and leaves the stored one
        // unchanged; nothing happens if registration fails.
        WbShareHandler shareHandler = createShareHandler(activity);
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, this);
        }
    }

    public void handleResponse(Intent intent) {
        // Uses the handler from the latest share; before any share, or after a failed
        // registration, the Intent is ignored.
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, this);
        }
    }

    public void setListener(WeiboShareListener listener) {
        this.listener = listener;
    }

    private TextObject createTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    private ImageObject createImageObject(int identifier, Context context) {
        ImageObject imageObject = new ImageObject();
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), identifier);
        imageObject.setImageObject(bmp);
        return imageObject;
    }

    private WebpageObject createWebpageObject(WeiboShareContent content, Context context) {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID on each call gives each web page object its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = content.getTitle();
        mediaObject.description = content.getText();

        // The same image resource serves as the thumbnail, and the text is used both as
        // description and as default text.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), content.getImageResId());
        mediaObject.thumbData = UiUtils.bitmapToByteArray(bmp, 32768, true);
        mediaObject.actionUrl = content.getActionUrl();
        mediaObject.defaultText = content.getText();
        return mediaObject;
    }

    @Override
    public void onWbShareSuccess() {
        notifyListener(WeiboShareListener.SHARE_SUCCESS);
    }

    @Override
    public void onWbShareFail() {
        UiUtils.showToast(R.string.text_sharing_failed, Toast.LENGTH_SHORT);
        notifyListener(WeiboShareListener.SHARE_FAILED);
    }

    @Override
    public void onWbShareCancel() {
        notifyListener(WeiboShareListener.SHARE_CANCEL);
    }

    private void notifyListener(int errorCode) {
        if (listener != null) {
            listener.onResult(errorCode);
        }
    }

    public static class WeiboWebpageContent extends WeiboShareContent {
        private String title;
        private String text;
        private String actionUrl;
        private int imageResId;

        public WeiboWebpageContent(String title, String text, String actionUrl, int imageResId) {
            this.title = title;
            this.text = text;
            this.actionUrl = actionUrl;
            this.imageResId = imageResId;
        }

        @Override
        protected String getText() {
            return text;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getActionUrl() {
            return actionUrl;
        }

        @Override
        protected int getImageResId() {
            return imageResId;
        }

        @Override
        protected int getShareType() {
            // Always web, so this content always takes the TYPE_WEB branch of share.
            return TYPE_WEB;
        }
    }

    public abstract static class WeiboShareContent {
        /**
         * These values select the branch in share's switch.
         */
        final static int TYPE_TEXT = 1;
        final static int TYPE_IMAGE = 2;
        final static int TYPE_WEB = 3;

        protected abstract int getShareType();
        protected abstract String getText();
        protected abstract String getTitle();
        protected abstract String getActionUrl();
        protected abstract int getImageResId();
    }

    public interface WeiboShareListener {
        /**
         * These are the same codes QqShareHelper uses for complete, cancel and error.
         */
        final static int SHARE_SUCCESS = 0;
        final static int SHARE_CANCEL = 1;
        final static int SHARE_FAILED = 2;

        void onResult(int errorCode);
    }

    @Nullable
    public static WbShareHandler createShareHandler(Activity activity) {
        // Returns null when registerApp fails; on success it also sets the progress color before
        // returning.
        WbShareHandler shareHandler = new WbShareHandler(activity);
        boolean result = shareHandler.registerApp();
        if (result) {
            shareHandler.setProgressColor(Color.parseColor("#33B5E5"));
            return shareHandler;
        } else {
            return null;
        }
    }
}
