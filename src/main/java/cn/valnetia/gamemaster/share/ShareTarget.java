/*
 * Destinations a share can go to, plus SHARE_CANCEL.
 */
package cn.valnetia.gamemaster.share;

public enum ShareTarget {
    SHARE_TO_BROWSER,
    SHARE_TO_SINA,
    SHARE_TO_WEIXIN,

    SHARE_TO_QQ,
    SHARE_TO_FRIENDS,

    SHARE_TO_ZONE, // QQ空间

    SHARE_CANCEL
}
