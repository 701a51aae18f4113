package com.vallavan.lib.leto.mgc.model;

import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;

/** A coin request held until the coin config is loaded (MGCApiUtil.delayOrNow), with how it is sent. */
public class PendingMGCRequest {

    /** Picks the request's address when it is sent (it depends on the coin config). */
    public interface UrlChooser {
        String chooseUrl();
    }

    public BaseRequestBean bean;
    public Object url;
    public HttpCallbackDecode callback;
    public boolean post;
    public boolean encrypt;
}
