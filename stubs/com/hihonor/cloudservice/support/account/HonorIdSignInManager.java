// Stand-in for the Honor ID SDK: hands out the sign-in client and reads a sign-in page's result (always a failure here).
package com.hihonor.cloudservice.support.account;

import android.app.Activity;
import android.content.Intent;

import com.hihonor.cloudservice.common.ApiException;
import com.hihonor.cloudservice.support.account.request.SignInOptions;
import com.hihonor.cloudservice.support.account.result.SignInAccountInfo;
import com.hihonor.cloudservice.support.account.service.HonorIdSignInClient;
import com.hihonor.cloudservice.tasks.Task;

public class HonorIdSignInManager {

    public static HonorIdSignInClient getClient(Activity activity, SignInOptions options) {
        return new HonorIdSignInClient();
    }

    public static Task<SignInAccountInfo> parseAuthResultFromIntent(int resultCode, Intent data) {
        return Task.failed(new ApiException(ApiException.SERVICE_MISSING, "Honor ID service not available"));
    }
}
