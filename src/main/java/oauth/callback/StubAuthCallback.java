/*
 * Fixes the result type to f_2 with empty start and finish hooks, leaving only success and failure
 * to implement.
 */
package oauth.callback;

import com.baidu.oauth.sdkbqt.result.f_2;

public abstract class StubAuthCallback implements AuthCallback<f_2> {

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }
}
