package com.vallavan.lib.leto.interfaces;

/**
 * Answer of a JS API call: the packaged result JSON string.
 */
public interface IApiCallback {

    void onResult(String result);
}
