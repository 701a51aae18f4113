// Stand-in for Huawei HMS Core (JOS game/app services, not served): init parameters (only taken here).
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {

    public AppParams(AccountAuthParams accountAuthParams) {
    }
}
