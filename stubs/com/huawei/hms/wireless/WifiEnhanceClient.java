// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hms.wireless;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

/** The dual Wi-Fi service: without HMS Core its intent is never handed out. */
public class WifiEnhanceClient {

    public Task<WirelessResult> getDualWifiServiceIntent() {
        return Tasks.fromException(new ApiException(new Status(AccountAuthService.HMS_CORE_NOT_INSTALLED, "HMS Core not installed")));
    }
}
