/*
 * Two share targets: a single friend, or the friends' circle feed.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public enum SHARE_PLATFORM {
    WEIXIN // 微信好友
    , WEIXIN_CIRCLE // 微信朋友圈
}
