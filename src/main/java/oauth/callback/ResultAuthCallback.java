/*
 * Fixes the result type to d_2 and adds an abstract handleResult, which subclasses must implement
 * alongside the inherited callbacks.
 */
package oauth.callback;

import com.baidu.oauth.sdkbqt.result.d_2;

public abstract class ResultAuthCallback implements AuthCallback<d_2> {

    public abstract void handleResult(d_2 result);
}
