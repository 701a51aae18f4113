/*
 * Gives each page of game-center data, keyed by page number and page size, at most one request in
 * flight and keeps its result until a caller takes it. When a result is cached, the caller gets it
 * synchronously and the cache entry is removed, so each fetched result is handed out once. Without
 * a cached result, the call marks the key busy, stores its callback as pending and starts a
 * request. Calls made during that request only replace the pending callback. When the request
 * finishes, a runnable posted to the main looper 10 ms later clears the busy mark and passes the
 * result or error to the pending callback. If no callback is pending, the result stays cached for
 * the next call.
 */
package com.vallavan.lib.minigame.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.minigame.bean.GameCenterBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;

import java.util.HashMap;
import java.util.Map;

@Keep
public class PrefetchCache {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PrefetchCache _inst;

    private final String TAG = PrefetchCache.class.getSimpleName();

    private Handler _handler;

    /**
     * A key is present only while its request is in flight; the value is always true.
     */
    private Map<String, Boolean> _prefetchingFlags;

    /**
     * Results not yet handed out; an entry is removed when it is delivered.
     */
    private Map<String, Object> _beanCache;

    /**
     * Holds one callback per key; a later call during the same request overwrites the earlier one,
     * which is then never called.
     */
    private Map<String, HttpCallbackDecode> _pendingCb;

    /**
     * Failure message saved by a finished request, consumed when the error is delivered.
     */
    private Map<String, String> _errMsgs;

    private PrefetchCache() {

        // Bound to the main looper, so delayed delivery runs on the UI thread.
        this._handler = new Handler(Looper.getMainLooper());
        this._prefetchingFlags = new HashMap<>();
        this._beanCache = new HashMap<>();
        this._pendingCb = new HashMap<>();
        this._errMsgs = new HashMap<>();
    }

    public static PrefetchCache getInstance() {

        if (_inst == null) {

            _inst = new PrefetchCache();
        }

        return _inst;
    }

    private synchronized boolean hasKey(String key) {

        return this._prefetchingFlags.containsKey(key);
    }

    private synchronized void removeKey(String key) {

        this._prefetchingFlags.remove(key);
    }

    private synchronized void addKey(String key) {

        this._prefetchingFlags.put(key, true);
    }

    /**
     * A null callback is ignored, so a fire-and-forget prefetch keeps any callback already queued
     * and leaves its result in the cache.
     */
    private synchronized void addPendingCallback(String key, HttpCallbackDecode callback) {

        if (callback != null) {
            this._pendingCb.put(key, callback);
        }
    }

    private synchronized HttpCallbackDecode getPendingCallback(String key) {

        return this._pendingCb.get(key);
    }

    private synchronized void removePendingCallback(String key) {

        this._pendingCb.remove(key);
    }

    private synchronized Object removeBean(String key) {

        return this._beanCache.remove(key);
    }

    private synchronized void putBean(String key, Object bean) {

        this._beanCache.put(key, bean);
    }

    public void prefetchGameCenter(final Context context, final int page, final int pageSize, HttpCallbackDecode httpCallback) {

        // Page 1 with size 20 gives the key "gc-1-20".
        final String key = String.format("gc-%d-%d", page, pageSize);

        if (!hasKey(key)) {

            //1.从缓存获取
            Object bean = removeBean(key);

            // A cached result is delivered at once and has already been removed, so a second call
            // for the same key starts a new request.
            if (bean != null) {

                if (httpCallback != null) {

                    final Object data = bean;

                    LetoTrace.d(TAG, "prefetch call success with cached data for key: " + key);

                    //获取数据成功
                    httpCallback.onDataSuccess(data);

                    //数据处理结束
                    httpCallback.onFinish();
                }

                //终止后面流程
                return;
            }

            //2.没有缓存，发起请求
            addKey(key);

            //保存请求回调
            addPendingCallback(key, httpCallback);

            ApiUtil.getGameCenterData(context, page, pageSize, new HttpCallbackDecode(context, null) {

                @Override
                public void onDataSuccess(Object data) {

                    //1.缓存数据
                    saveBean((GameCenterBean) data);
                }

                // A null result is not cached, so delivery falls through to the error branch.
                public void saveBean(GameCenterBean gameCenterData) {

                    if (gameCenterData != null) {

                        LetoTrace.d(TAG, "prefetch save data for key: " + key);

                        //缓存请求到的数据
                        putBean(key, gameCenterData);
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {

                    super.onFailure(errorNo, strMsg);

                    // Kept so a callback queued later can still receive the server's message.
                    _errMsgs.put(key, strMsg);
                }

                @Override
                public void onFinish() {

                    // The flag stays set until the delayed check below, so calls made meanwhile
                    // queue their callback for it.
                    super.onFinish();

                    //3.检查有没有当前的回调
                    _handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            LetoTrace.d(TAG, "prefetch check pending callback for key: " + key);

                            HttpCallbackDecode cb;

                            // Clearing the flag and taking the callback under one lock means a
                            // concurrent call has either queued its callback before this point or
                            // sees no flag and goes to the cache.
                            synchronized (PrefetchCache.this) {

                                //2.通知请求结束
                                removeKey(key);

                                cb = getPendingCallback(key);

                                //4.移除
                                removePendingCallback(key);
                            }

                            // With no caller waiting, the result stays in the cache for the next
                            // call with the same key.
                            if (cb != null) {

                                Object bean = removeBean(key);

                                if (bean != null) {

                                    LetoTrace.d(TAG, "prefetch call success with cached data(onFinish) for key: " + key);

                                    //回调
                                    cb.onDataSuccess(bean);
                                } else {

                                    // With no saved message, as after a success that returned null
                                    // data, the callback gets code "500" and "Not Found".
                                    String strMsg = _errMsgs.remove(key);

                                    if (TextUtils.isEmpty(strMsg)) {
                                        strMsg = "Not Found";
                                    }

                                    cb.onFailure("500", strMsg);
                                }

                                //回调
                                cb.onFinish();
                            }
                        }
                    }, 10);
                }
            });
        } else {

            // The request already running will deliver to this callback when it finishes.
            LetoTrace.d(TAG, "prefetching, save pending callback for key: " + key);

            //保存回调，等待完成后回调
            addPendingCallback(key, httpCallback);
        }
    }
}
