/*
 * Holds share content taken either from a JSON string, parsed once in the constructor, or from
 * explicit push message fields. Its getters return these stored fields under ShareItem's names,
 * give the same share URL for every target and always give the bundled icon as bitmap. Content
 * longer than 1024 characters is shortened on the way in.
 */
package cn.valnetia.gamemaster.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.dalvolin.common.DalvolinLog;

/**
 * 分享内容来自JSON配置或push消息的ShareItem
 */
public class PushShareInfo implements ShareItem {

    private @NonNull final ShareOrigin shareFrom;
    protected final @Nullable String url;
    private static final String KEY_POPUP_SOURCE = "popupSource";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_SHARE_URL = "shareUrl";
    private static final String KEY_USE_ORIGIN_PIC = "useOriginPic";

    static final String DEFAULT_ICON_URL = "http://www.xunyou.mobi/d/256.png";

    // 从config中解析的内容
    private String popupSource; // 弹窗来源
    private String title;      // 标题
    private String content;    // 内容
    private String iconUrl;    // 图标
    private String shareUrl;   // 分享url
    /**
     * Stays false when no JSON is given or parsing fails before this key; the push constructor
     * sets it to true.
     */
    private boolean useOriginPic = false;

    public PushShareInfo(@NonNull ShareOrigin shareFrom, @Nullable String url) {
        this.shareFrom = shareFrom;
        this.url = url;
        parseConfig();
    }

    /**
     * push消息分享次构造函数使用
     * @param title push消息标题
     * @param content push消息内容
     * @param shareUrl push消息url
     */
    public PushShareInfo(@NonNull String title, @NonNull String content, @NonNull String shareUrl) {
        ShareOrigin shareFrom = ShareOrigin.SHARE_FROM_PUSH_MESSAGE;
        this.shareFrom = shareFrom;
        this.url = null;

        this.title = title;
        this.content = truncate(content);
        // Push messages always use the fixed default icon address.
        this.iconUrl = DEFAULT_ICON_URL;
        this.shareUrl = shareUrl;

        useOriginPic = true;
    }

    /**
     * Keys are read in order with getString and getBoolean, which throw on a missing or mistyped
     * key. The exception is logged, fields read before it keep their values and later ones stay
     * null or false. A null url skips parsing and leaves all of them unset.
     */
    private void parseConfig() {
        try {
            if (url == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(this.url);
            this.popupSource = jsonObject.getString(KEY_POPUP_SOURCE);
            this.title = jsonObject.getString(KEY_TITLE);
            this.content = truncate(jsonObject.getString(KEY_CONTENT));
            this.iconUrl = jsonObject.getString(KEY_ICON_URL);
            this.shareUrl = jsonObject.getString(KEY_SHARE_URL);
            this.useOriginPic = jsonObject.getBoolean(KEY_USE_ORIGIN_PIC);

        } catch (JSONException e) {
            DalvolinLog.error("", "", e);

        }
    }

    /* 处理内容过长 */
    private String truncate(String content) {
        // A 2000-character string keeps its first 1023 characters, while one of exactly 1024 is
        // returned unchanged. A null argument throws NullPointerException.
        return content.length() > 1024  ? content.substring(0, 1023) : content;
    }

    @Override
    public ShareOrigin getSource() {
        return this.shareFrom;
    }

    @Override
    public String getTitle() {
        return this.popupSource;
    }

    @Override
    public String getSummary(Context context) {
        return this.title;
    }

    @Override
    public String getTargetUrl(Context context) {
        return this.content;
    }

    @Override
    public String getContentFor(ShareTarget target) {
        return this.shareUrl;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        // Ignores iconUrl and always decodes the bundled icon.
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.xunyou_small_icon);
    }

    @Override
    public String getImageUrl(Context context) {
        return this.iconUrl;
    }

    @Override
    public boolean isShareable() {
        return useOriginPic;
    }
}
