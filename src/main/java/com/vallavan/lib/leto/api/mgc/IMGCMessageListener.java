/*
 * Receives a named message together with an arbitrary data payload.
 */
package com.vallavan.lib.leto.api.mgc;

import android.support.annotation.Keep;

@Keep
public interface IMGCMessageListener {
    public void onMGCMessageReceived(String msg, Object data);
}
