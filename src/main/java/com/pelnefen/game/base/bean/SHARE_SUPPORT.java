/*
 * Four values naming a sharing back end, with NONE for none.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public enum SHARE_SUPPORT {
    NONE,
    WEIXIN,
    UMENG,
    MOB
}
