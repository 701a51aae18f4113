/*
 * Builds WeChat share requests from a ShareContent and sends them through an IWXAPI created on
 * each call. share picks a sender by getShareType (1 text, 2 image, 3 webpage). Each sender fills
 * a WXMediaMessage and wraps it in a SendMessageToWX.Req with a time-stamped transaction tag and
 * the caller's scene, then calls sendReq. ShareContent is the abstract source of the fields, and
 * WebpageShareContent is a concrete holder whose type is always 3.
 */
package cn.valnetia.gamemaster.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.wxapi.WXApiException;
import cn.valnetia.gamemaster.wxapi.WXApiFactoryHelper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeChatShare {

    /**
     * The API is created before the type is checked, so a WXApiException from the factory
     * propagates first; a share type other than 1, 2 or 3 matches no case and nothing is sent.
     */
    static void share(Context context, ShareContent shareContent, int scene) throws WXApiException {
        IWXAPI wxAPI = WXApiFactoryHelper.createWxApi(context);
        // 分享类型：1 文本，2 图片，3 网页
        switch (shareContent.getShareType()) {
            case 1:
                shareText(wxAPI, scene, shareContent);
                break;
            case 2:
                shareImage(wxAPI, scene, shareContent);
                break;
            case 3:
                shareWebpage(wxAPI, scene, shareContent);
                break;
        }
    }

    /**
     * Sends the description as plain text, used both as the text object's content and as the
     * message description; title, URL and thumbnail are not read.
     */
    private static void shareText(IWXAPI wxapi, int scene, ShareContent shareContent) {
        String text = shareContent.getDescription();
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("textshare");
        req.message = msg;
        req.scene = scene;
        wxapi.sendReq(req);
    }

    /**
     * Sends the thumbnail bitmap as the shared image itself and also sets it as the message's
     * preview thumbnail.
     */
    private static void shareImage(IWXAPI wxapi, int scene, ShareContent shareContent) {
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap bitmap = shareContent.getThumbnail();
        // 显示图片
        WXImageObject imageObject = new WXImageObject(bitmap);
        msg.mediaObject = imageObject;
        if (msg.thumbData == null) {
            msg.setThumbImage(bitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = scene;
        wxapi.sendReq(req);
    }

    /**
     * Unlike the other senders, this one requires a thumbnail: when getThumbnail returns null a
     * toast is shown and no request is sent.
     */
    private static void shareWebpage(IWXAPI wxapi, int scene, ShareContent shareContent) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getDescription();
        Bitmap bmp = shareContent.getThumbnail();
        if (bmp != null) {
            msg.setThumbImage(bmp);
        } else {
            UiUtils.showToast(R.string.text_picture_cannot_be_empty, Toast.LENGTH_SHORT);
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The scene is prefixed to the tag, e.g. scene 0 at millisecond time 12345 gives
        // "0_webpage12345".
        req.transaction = scene + "_" + buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        wxapi.sendReq(req);
    }

    /**
     * Appends the current millisecond time to the key, so "textshare" at time 12345 gives
     * "textshare12345", and a null key yields the digits alone; two calls in the same millisecond
     * with the same key give equal tags.
     */
    private static String buildTransaction(String type_key) {
        return (type_key == null) ? String.valueOf(System.currentTimeMillis()) :
                type_key + System.currentTimeMillis();
    }

    /**
     * Holds the values passed to its constructor; any of them may be null, and a null thumbnail
     * makes shareWebpage stop with a toast.
     */
    public static class WebpageShareContent extends ShareContent {

        private String title;
        private String description;
        private String url;
        private Bitmap thumbnail;

        public WebpageShareContent(String title, String description, String url, Bitmap thumbnail) {
            this.title = title;
            this.description = description;
            this.url = url;
            this.thumbnail = thumbnail;
        }

        @Override
        protected String getDescription() {
            return description;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getUrl() {
            return url;
        }

        @Override
        protected Bitmap getThumbnail() {
            return thumbnail;
        }

        @Override
        protected int getShareType() {
            // 网页
            return 3;
        }

    }

    /**
     * Supplies the fields the senders read; getShareType selects the sender in share, and each
     * sender calls only the getters it needs.
     */
    public static abstract class ShareContent {

        protected abstract int getShareType();

        protected abstract String getDescription();

        protected abstract String getTitle();

        protected abstract String getUrl();

        protected abstract Bitmap getThumbnail();

    }

}
