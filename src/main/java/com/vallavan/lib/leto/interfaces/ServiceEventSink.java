package com.vallavan.lib.leto.interfaces;

/** What the service page's script calls: events it publishes and native API calls it invokes. */
public interface ServiceEventSink {

    void dispatchEvent(String event, String params, String viewIds);

    /** Answers at once when the API answers synchronously, else null (the answer comes later). */
    String invokeApi(String event, String params, String callbackId, boolean inner);
}
