/*
 * Base class for native API modules that a JavaScript host calls by name. invoke maps a name such
 * as "RewardedVideoAd_show" to a method of the concrete subclass by reflection. Results go back as
 * JSON strings that carry an errCode. A module holds a container, either given directly or found
 * through the context, and uses it to push service events, either at once or posted to the main
 * thread through one shared handler. The lifecycle hooks do nothing unless a subclass overrides
 * them.
 */
package com.vallavan.lib.leto.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.webkit.ValueCallback;

import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

@Keep
public abstract class AbsModule {

    /**
     * Codes written into the errCode field by packageResultData.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_CANCEL = 2;
    protected static final String TAG = "JsApi";

    /**
     * One main-looper handler is shared by every module instance. Posting through it always defers
     * the work to a later main-thread turn, even when the caller is already on that thread.
     */
    protected static final Handler HANDLER = new Handler(Looper.getMainLooper());
    protected Context mContext;
    protected ILetoContainer mLetoContainer;
    /**
     * The container must be non-null, since its context is read at once.
     */
    public AbsModule(ILetoContainer container) {
        mLetoContainer = container;
        mContext = mLetoContainer.getLetoContext();
    }

    /**
     * The container is taken from the context when the context is itself a container or can supply
     * one. Otherwise it stays null, and the notify helpers below do nothing.
     */
    public AbsModule(Context context) {
        mContext = context;
        if (context instanceof ILetoContainer) {
            mLetoContainer = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            mLetoContainer = ((ILetoContainerProvider) context).getLetoContainer();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    /**
     * Takes the part after the first underscore, or the whole name when there is none, then drops
     * a trailing "Sync". For example, "RewardedVideoAd_createSync" gives "create", and "a_b_c"
     * gives "b".
     */
    protected String getMethodName(String apiName) {
        String[] components = apiName.split("_");
        String method = components.length > 1 ? components[1] : components[0];
        return method.endsWith("Sync") ? method.substring(0, method.length() - 4) : method;
    }

    /**
     * The lookup covers only methods declared on the concrete class, not inherited ones, with the
     * signature (String apiName, String jsonArgs, IApiCallback). The callback is passed through,
     * so the target method answers it itself. A missing method, or any failure during the call, is
     * reported to the callback as an errCode 1 result whose errMsg names the method, so callback
     * must be non-null on those paths.
     */
    protected void invokeByReflection(String apiName, String jsonArgs, IApiCallback callback) {
        String methodName = getMethodName(apiName);
        String errMsg;
        try {
            Method method = getClass().getDeclaredMethod(methodName, String.class, String.class, IApiCallback.class);
            method.invoke(this, apiName, jsonArgs, callback);
        } catch (NoSuchMethodException e) {
            errMsg = String.format("%s is not implemented in native side!", methodName);
            try {
                JSONObject res = new JSONObject();
                res.put("errMsg", errMsg);
                callback.onResult(packageResultData(RESULT_FAIL, res));
            } catch (JSONException e1) {
                // If building the JSON fails, the three-argument overload is used, so apiName is
                // written as the errMsg field.
                callback.onResult(packageResultData(apiName, RESULT_FAIL, null));
            }
        } catch (Throwable e) {
            // Covers access errors and exceptions thrown inside the target method, which reach
            // here wrapped by reflection.
            errMsg = String.format("%s is failed to call: %s", methodName, e.getLocalizedMessage());
            try {
                JSONObject res = new JSONObject();
                res.put("errMsg", errMsg);
                callback.onResult(packageResultData(RESULT_FAIL, res));
            } catch (JSONException e1) {
                callback.onResult(packageResultData(apiName, RESULT_FAIL, null));
            }
        }
    }

    public ILetoContainer getLetoContainer() {
        return mLetoContainer;
    }

    /**
     * Default dispatch, which goes straight to the reflective lookup.
     */
    public void invoke(String apiName, String jsonArgs, IApiCallback callback) {
        invokeByReflection(apiName, jsonArgs, callback);
    }

    /**
     * Adds errCode, and errMsg when it is non-null, into the given object, which is therefore
     * modified, and returns its JSON text. With null data a new object is used, so (null, 0, null)
     * yields {"errCode":0}. A failed put is only logged, and the string is still returned.
     */
    public static String packageResultData(String errMsg, int errCode, JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        try {
            data.put("errCode", errCode);
            if (errMsg != null) {
                data.put("errMsg", errMsg);
            }
        } catch (JSONException exception) {
            LetoTrace.e("AbsModule", "result put errCode exception!");
        }
        return data.toString();
    }

    /**
     * Same as the overload above, but never writes an errMsg field.
     */
    public static String packageResultData(int errCode, JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        try {
            data.put("errCode", errCode);
        } catch (JSONException exception) {
            LetoTrace.e("AbsModule", "result put errCode exception!");
        }
        return data.toString();
    }

    protected void runOnUiThread(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /**
     * The result is built and delivered on the main thread. The null check on the callback also
     * happens there, and a null callback drops the result.
     */
    protected void handlerCallBackResult(final IApiCallback apiCallback, final String errMsg, final int errCode, final JSONObject res) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (apiCallback != null) {
                    apiCallback.onResult(packageResultData(errMsg, errCode, res));
                }
            }
        });
    }

    /**
     * The container is checked when posting, and the field is read again when the post runs. data
     * must be non-null, because toString is called later on the main thread. The webview id passed
     * is always 0.
     */
    protected void notifyServiceSubscribeHandlerInUi(String handlerName, JSONObject data) {
        if (mLetoContainer != null) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mLetoContainer.notifyServiceSubscribeHandler(handlerName, data.toString(), 0);
                }
            });
        }
    }

    protected void notifyServiceSubscribeHandlerInUi(String handlerName, String data) {
        if (mLetoContainer != null) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mLetoContainer.notifyServiceSubscribeHandler(handlerName, data, 0);
                }
            });
        }
    }

    protected void notifyServiceSubscribeHandlerInUi(String handlerName, String data, ValueCallback<String> callback) {
        if (mLetoContainer != null) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mLetoContainer.notifyServiceSubscribeHandler(handlerName, data, 0, callback);
                }
            });
        }
    }

    /**
     * Same as the posted variants above, but runs on the calling thread.
     */
    protected void notifyServiceSubscribeHandler(String handlerName, JSONObject data) {
        if (mLetoContainer != null) {
            mLetoContainer.notifyServiceSubscribeHandler(handlerName, data.toString(), 0);
        }
    }

    protected void notifyServiceSubscribeHandler(String handlerName, String data) {
        if (mLetoContainer != null) {
            mLetoContainer.notifyServiceSubscribeHandler(handlerName, data, 0);
        }
    }

    protected void notifyServiceSubscribeHandler(String handlerName, String data, ValueCallback<String> callback) {
        if (mLetoContainer != null) {
            mLetoContainer.notifyServiceSubscribeHandler(handlerName, data, 0, callback);
        }
    }
}
