package com.dalvolin.common.data;

import com.dalvolin.common.data.task.TaskParam;

/**
 * Account values that task requests carry.
 */
public final class AccountData {

    private AccountData() {
    }

    /** The user a task is done for: user id and access token. */
    public static class UserParams extends TaskParam {
        public final String userId;
        public final String token;

        public UserParams(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }
    }
}
