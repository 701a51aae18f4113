// Stand-in for Huawei HMS Core (Account Kit): the sign-in service; answers as a phone without HMS Core (silent
// sign-in and sign-out fail, the sign-in page opens nothing).
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {

    /** The status of every request here: HMS Core is not on this phone. */
    public static final int HMS_CORE_NOT_INSTALLED = 907135000;

    /** An intent no activity answers: there is no HMS Core sign-in page. */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.signIn");
    }

    public Task<AuthAccount> silentSignIn() {
        return Tasks.fromException(new ApiException(new Status(HMS_CORE_NOT_INSTALLED, "HMS Core not installed")));
    }

    public Task<Void> signOut() {
        return Tasks.fromException(new ApiException(new Status(HMS_CORE_NOT_INSTALLED, "HMS Core not installed")));
    }
}
