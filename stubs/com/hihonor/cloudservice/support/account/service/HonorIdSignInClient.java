// Stand-in for the Honor ID SDK: the sign-in client; answers as a phone without the Honor ID service (no sign-in page, silent
// sign-in fails).
package com.hihonor.cloudservice.support.account.service;

import android.content.Intent;

import com.hihonor.cloudservice.common.ApiException;
import com.hihonor.cloudservice.support.account.result.SignInAccountInfo;
import com.hihonor.cloudservice.tasks.Task;

public class HonorIdSignInClient {

    /** null: there is no sign-in page to open. */
    public Intent getSignInIntent() {
        return null;
    }

    public Task<SignInAccountInfo> silentSignIn() {
        return Task.failed(new ApiException(ApiException.SERVICE_MISSING, "Honor ID service not available"));
    }
}
