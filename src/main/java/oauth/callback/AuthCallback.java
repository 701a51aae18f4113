/*
 * Receives an auth request's lifecycle: start, finish, and a success or failure result whose type
 * extends b_2.
 */
package oauth.callback;

import com.baidu.oauth.sdkbqt.result.b_2;

public interface AuthCallback<R extends b_2> {
    void onStart();

    void onFinish();

    void onSuccess(R result);

    void onFailure(R result);
}
