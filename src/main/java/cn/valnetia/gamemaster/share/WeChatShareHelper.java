/*
 * Builds WeChat share requests from WxShareContent objects and sends them through an IWXAPI.
 * shareToWeChat gets the API from WxApiFactory, which may throw AppNotInstalledException, and
 * picks a builder by the content's getType(): text, image or webpage. Each builder wraps the
 * content in the matching WeChat media object, sets a transaction id made of a prefix and the
 * current time, uses the shareTarget int as the scene, such as SCENE_SESSION or SCENE_TIMELINE,
 * and calls sendReq. sendImageFile is a separate entry that reads a local image, shrinks a
 * thumbnail and reports whether the request went out.
 */
package cn.valnetia.gamemaster.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.wxapi.AppNotInstalledException;
import cn.valnetia.gamemaster.wxapi.WxApiFactory;

import com.brisario.viewcommon.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeChatShareHelper {

    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;


    /**
     * Selects sendWebpageContent; unlike TYPE_TEXT and TYPE_IMAGE it is visible to the rest of the
     * package.
     */
    static final int TYPE_WEBPAGE = 3;

    /**
     * Scales both sides by percent/100 with integer division, so 333x500 at 50 becomes 166x250; at
     * 100 the same Bitmap object is returned.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int percent) {
        if (100 == percent) {
            return bitmap;
        }
        int height = bitmap.getHeight() * percent / 100;
        int width = bitmap.getWidth() * percent / 100;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Makes the request transaction id: the prefix followed by the epoch milliseconds, or only the
     * milliseconds when the prefix is null.
     */
    private static String appendTimestamp(final String prefix) {
        return null == prefix ? String.valueOf(System.currentTimeMillis()) : (prefix + System.currentTimeMillis());
    }

    /**
     * A content type other than text, image or webpage sends nothing and raises no error.
     */
    static void shareToWeChat(Context context, @NonNull WxShareContent wxShareContent, int shareTarget) throws AppNotInstalledException {
        IWXAPI api = WxApiFactory.createWxApi(context);

        switch (wxShareContent.getType()) {
            case TYPE_TEXT:
                sendTextContent(api, shareTarget, wxShareContent);
                break;
            case TYPE_IMAGE:
                sendImageContent(api, shareTarget, wxShareContent);
                break;
            case TYPE_WEBPAGE:
                sendWebpageContent(api, shareTarget, wxShareContent);
            default:
                break;
        }
    }

    /**
     * Shares a local image file; returns false if the file cannot be decoded or the request fails
     * checkArgs, otherwise whatever sendReq reports. wxSceneTimeline is used as the scene exactly
     * as given.
     */
    public static boolean sendImageFile(IWXAPI api, int wxSceneTimeline, String imagePath) {
        WXImageObject imageObject = new WXImageObject();
        // 调用图片的本地路径
        imageObject.setImagePath(imagePath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // 设置图片缩略图,32K限制
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        if (null == bmp) {
            return false;
        }
        int height = bmp.getHeight();
        // Thumbnails taller than 320 px are scaled to about 320: percent is 32000/height, so
        // height 1000 gives 32% (320 px) and height 321 gives 99% (317 px).
        if (height > 320) {
            bmp = scaleBitmap(bmp, 32000 / height);
        }
        msg.thumbData = UiUtils.compressBitmap(bmp, 32 * 1024, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = appendTimestamp("img");
        req.scene = wxSceneTimeline;

        // A request that fails validation is reported as false without calling sendReq.
        if (!req.checkArgs()) {
            return false;
        }

        return api.sendReq(req);
    }

    /**
     * Sends the whole bitmap as the image and, while the message has no thumbnail, the same bitmap
     * as the thumbnail; the sendReq result is not passed back.
     */
    private static void sendImageContent(IWXAPI api, int shareTarget, WxShareContent wxShareContent) {
        WXMediaMessage mediaMessage = new WXMediaMessage();
        Bitmap bitmap = wxShareContent.getBitmap();
        WXImageObject imageObject = new WXImageObject(bitmap);
        mediaMessage.mediaObject = imageObject;
        if (null == mediaMessage.thumbData) {
            mediaMessage.setThumbImage(bitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = appendTimestamp("imgshareappdata");
        req.message = mediaMessage;
        req.scene = shareTarget;

        api.sendReq(req);
    }

    /**
     * The same text becomes both the text object and the message description.
     */
    private static void sendTextContent(IWXAPI api, int shareTarget, WxShareContent wxShareContent) {
        String textContent = wxShareContent.getText();
        WXTextObject textObject = new WXTextObject();
        textObject.text = textContent;

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = textObject;
        mediaMessage.description = textContent;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = appendTimestamp("textshare");
        req.message = mediaMessage;
        req.scene = shareTarget;

        api.sendReq(req);
    }

    /**
     * Needs a bitmap for the thumbnail: without one a toast is shown and no request is sent.
     */
    private static void sendWebpageContent(IWXAPI api, int shareTarget, WxShareContent wxShareContent) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = wxShareContent.getUrl();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = wxShareContent.getTitle();
        msg.description = wxShareContent.getText();

        Bitmap bitmap = wxShareContent.getBitmap();
        if (null == bitmap) {
            ToastUtil.showStringResToast(R.string.text_picture_cannot_be_empty);
            return;
        }
        msg.thumbData = UiUtils.compressBitmap(bitmap, 32 * 1024, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The scene is put in front of the id, so a share with scene 1 gets "1_webpage" followed
        // by the milliseconds.
        req.transaction = shareTarget + "_" + appendTimestamp("webpage");
        req.message = msg;
        req.scene = shareTarget;
        api.sendReq(req);
    }

    /**
     * Each subclass fixes getType(), which decides in shareToWeChat which builder reads the other
     * getters.
     */
    public static abstract class WxShareContent {
        protected abstract String getText();

        protected abstract Bitmap getBitmap();

        protected abstract int getType();

        protected abstract String getTitle();

        protected abstract String getUrl();
    }

    /**
     * Every getter returns null; getType() reports TYPE_IMAGE, so shareToWeChat hands it to
     * sendImageContent.
     */
    public static class WxEmptyShareContent extends WxShareContent {

        @Override
        protected String getText() {
            return null;
        }

        @Override
        protected Bitmap getBitmap() {
            return null;
        }

        @Override
        protected int getType() {
            return TYPE_IMAGE;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getUrl() {
            return null;
        }
    }

    /**
     * Routed to sendTextContent; only getText() carries a value.
     */
    public static class WxTextShareContent extends WxShareContent {
        private final String text;

        public WxTextShareContent(String text) {
            this.text = text;
        }

        @Override
        protected String getText() {
            return this.text;
        }

        @Override
        protected Bitmap getBitmap() {
            return null;
        }

        @Override
        protected int getType() {
            return TYPE_TEXT;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getUrl() {
            return null;
        }
    }

    /**
     * Although it carries a bitmap, it reports TYPE_WEBPAGE, so the bitmap becomes the page
     * thumbnail rather than an image share.
     */
    public static class WxBitmapShareContent extends WxShareContent {

        private final String title;
        private final String text;
        private final String url;
        private final Bitmap bitmap;

        public WxBitmapShareContent(String title, String text, String url, Bitmap bitmap) {
            this.title = title;
            this.text = text;
            this.url = url;
            this.bitmap = bitmap;
        }

        @Override
        protected String getText() {
            return text;
        }

        @Override
        protected Bitmap getBitmap() {
            return bitmap;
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
        protected String getUrl() {
            return url;
        }
    }

    /**
     * Also routed to the webpage builder; the drawable is rendered into a new bitmap on each
     * getBitmap() call.
     */
    public static class WxDrawableShareContent extends WxShareContent {

        private final String title;
        private final String text;
        private final String url;
        private final Drawable drawable;

        public WxDrawableShareContent(String title, String text, String url, Drawable drawable) {
            this.title = title;
            this.text = text;
            this.url = url;
            this.drawable = drawable;
        }

        @Override
        protected String getText() {
            return text;
        }

        @Override
        protected Bitmap getBitmap() {
            // The bitmap takes the drawable's intrinsic width and height; opaque drawables use
            // RGB_565 (2 bytes per pixel, no alpha), others need ARGB_8888 to keep transparency.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the bitmap before drawing, otherwise the drawable draws at
            // whatever bounds it already had.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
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
        protected String getUrl() {
            return url;
        }
    }
}
