/*
 * Combines e_2 with AuthCallback typed to a_2 and gives it empty onStart and onFinish, so
 * subclasses supply only the result handlers.
 */
package oauth.callback;

import com.baidu.oauth.sdkbqt.a.e_2;
import com.baidu.oauth.sdkbqt.result.a_2;

public abstract class AuthCallbackAdapter implements e_2, AuthCallback<a_2> {

    @Override
    public void onFinish() {

    }

    @Override
    public void onStart() {

    }
}
