package com.vallavan.lib.leto.api;

import com.vallavan.lib.leto.interfaces.IApiCallback;

/** A JS API call held until the permissions it needs are answered: its name, its data and callback. */
public class ApiRequest {

    public String api;
    public String param;
    public IApiCallback callback;
}
