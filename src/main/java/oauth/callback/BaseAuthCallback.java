/*
 * Fixes the AuthCallback result type to c_2 and leaves all four callbacks abstract for subclasses.
 */
package oauth.callback;

import com.baidu.oauth.sdkbqt.result.c_2;

public abstract class BaseAuthCallback implements AuthCallback<c_2> {

}
