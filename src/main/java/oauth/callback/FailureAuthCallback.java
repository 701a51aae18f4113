/*
 * Provides empty start and finish hooks and forwards each failure to handleFailure, which does
 * nothing unless a subclass overrides it.
 */
package oauth.callback;

import com.baidu.oauth.sdkbqt.result.b_2;
import com.baidu.oauth.sdkbqt.result.e_2;

public abstract class FailureAuthCallback implements AuthCallback<b_2> {

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onFailure(b_2 result) {
        // The cast throws ClassCastException if a failure result of another b_2 type arrives.
        handleFailure((e_2) result);
    }

    public void handleFailure(e_2 result) {
        // sub class to overwrite.
    }
}
