// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {

    public IapApiException(Status status) {
        super(status);
    }

    public Status getStatus() {
        return mStatus;
    }
}
