// Stand-in for the RxVolley HTTP library: hands requests on to OkHttp (see http.RequestQueue).
package com.kymjs.rxvolley;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.http.RequestQueue;

public class RxVolley {

    private static RequestQueue requestQueue;

    /**
     * Only GET and POST are defined here, while RxVolley's Method also has PUT, DELETE and other
     * verbs; RequestQueue.add sends any method other than POST as a GET.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * A queue made here, when none was set first, has no disk cache because the cache dir is null,
     * so shouldCache changes nothing for it.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = RequestQueue.newRequestQueue(null);
        }
        return requestQueue;
    }

    /** Only the first queue is kept, as later activities set theirs again. */
    public static synchronized void setRequestQueue(RequestQueue queue) {
        if (requestQueue == null) {
            requestQueue = queue;
        }
    }

    public static void post(String url, HttpParams params, HttpCallback callback) {
        new Builder().url(url).params(params).httpMethod(Method.POST).callback(callback).doTask();
    }

    public static class Builder {
        private String url;
        private HttpParams params;
        private int httpMethod = Method.GET;
        private HttpCallback callback;
        private Object tag;
        private boolean shouldCache = true;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(HttpParams params) {
            this.params = params;
            return this;
        }

        public Builder httpMethod(int httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public Builder callback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Requests with this tag are cancelled by RequestQueue.cancelAll(tag). */
        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder shouldCache(boolean shouldCache) {
            this.shouldCache = shouldCache;
            return this;
        }

        public void doTask() {
            getRequestQueue().add(url, httpMethod, params, tag, shouldCache, callback);
        }
    }
}
