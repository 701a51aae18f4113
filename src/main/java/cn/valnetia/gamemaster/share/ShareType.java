package cn.valnetia.gamemaster.share;

/**
 * Share分享渠道
 */
public enum ShareType {
    /**
     * 使用浏览器进行分享
     */
    SHARE_TO_BROWSER,

    /**
     * 分享给微博好友
     */
    SHARE_TO_SINA,

    /**
     * 分享给微信好友
     */
    SHARE_TO_WEIXIN,

    /**
     * 分享到QQ
     */
    SHARE_TO_QQ,

    /**
     * 分享到朋友圈
     */
    SHARE_TO_FRIENDS,

    /**
     * 分享到QQ空间
     */
    SHARE_TO_ZONE,

    /**
     * 取消分享
     */
    SHARE_CANCEL,
}
