/*
 * Exposes a "triggerGC" API that does no work of its own and always answers the caller at once
 * with a success result carrying no data.
 */
package com.vallavan.lib.leto.api.gc;

import android.content.Context;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.interfaces.IApiCallback;

@LetoApi(names = {"triggerGC"})
public class TriggerGcModule extends AbsModule {
    public TriggerGcModule(Context context) {
        super(context);
    }

    public void triggerGC(String callBackId, String data, IApiCallback callback) {
        callback.onResult(packageResultData(callBackId, RESULT_OK, null));
    }
}
