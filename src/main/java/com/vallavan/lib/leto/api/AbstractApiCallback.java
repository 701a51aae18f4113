package com.vallavan.lib.leto.api;

import com.vallavan.lib.leto.interfaces.IApiCallback;

/** The answer of one JS API call, knowing the call's name and its callback id. */
public abstract class AbstractApiCallback implements IApiCallback {

    private final String event;
    private final String callbackId;

    public AbstractApiCallback(String event, String callbackId) {
        this.event = event;
        this.callbackId = callbackId;
    }

    public String getEvent() {
        return event;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
