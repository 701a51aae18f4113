/*
 * Sends GET, POST and DELETE requests off the calling thread. Each public method passes its
 * arguments to HttpTask.start, which builds one AsyncTask and runs it on the executor that
 * ThreadPools returns for "http-client". In the background the task opens an HttpURLConnection
 * through HttpClient, adds the caller's headers, writes any non-empty body, reads the response
 * with HttpClient.readResponse and then disconnects. onPostExecute sends a non-null response to
 * onResult. A null one, which is what every caught IOException or RuntimeException produces, goes
 * to onIoError.
 */
package com.dalvolin.common.net;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.thread.ThreadPools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import dalvolin.logging.SdkLog;

public class HttpRequests {

    private static final String LOG_CATEGORY = "HttpClient";
    private static final String TAG = "DalvolinNet";

    /**
     * 发送GET请求
     *
     * @param headers  请求的Headers，不需要时可传null
     * @param callback 请求完成后的回调方法
     * @param url      请求URL
     */
    public static void get(List<RequestProperty> headers,
        @NonNull ResponseHandler callback, @NonNull String url) {
        HttpTask.start(headers, callback, url, HttpClient.HttpMethod.GET, null);
    }

    /**
     * 发送POST请求
     *
     * @param headers  请求的Headers，不需要时可传null
     * @param callback 请求完成后的回调方法
     * @param url      请求URL
     * @param data     要POST的数据
     */
    public static void post(List<RequestProperty> headers,
        @NonNull ResponseHandler callback, @NonNull String url, @Nullable byte[] data) {
        HttpTask.start(headers, callback, url, HttpClient.HttpMethod.POST, data);
    }

    /**
     * 发送DELETE请求
     *
     * @param headers  请求的Headers，不需要时可传null
     * @param callback 请求完成后的回调方法
     * @param url      请求URL
     */
    public static void delete(List<RequestProperty> headers,
        @NonNull ResponseHandler callback, @NonNull String url) {
        HttpTask.start(headers, callback, url, HttpClient.HttpMethod.DELETE, null);
    }

    /**
     * Holds one request's parameters in final fields. An AsyncTask can run only once, so each
     * request needs a new instance.
     */
    static final class HttpTask extends AsyncTask<Void, Void, HttpClient.HttpResponse> {
        private final ResponseHandler callback;
        private final String url;
        private final HttpClient.HttpMethod method;
        private final byte[] body;
        private final List<RequestProperty> headers;

        private HttpTask(@NonNull ResponseHandler callback, @NonNull String url, @NonNull HttpClient.HttpMethod method,
            @Nullable byte[] body, @Nullable List<RequestProperty> headers) {
            this.callback = callback;
            this.url = url;
            this.method = method;
            this.body = body;
            this.headers = headers;
        }

        public static void start(List<RequestProperty> headers, @NonNull ResponseHandler callback,
            @NonNull String url, HttpClient.HttpMethod method,
            @Nullable byte[] body) {
            // executeOnExecutor runs the task on the given pool instead of on AsyncTask's default
            // serial executor.
            new HttpTask(callback, url, method, body, headers).executeOnExecutor(ThreadPools.getExecutor("http-client"));
        }

        private HttpClient.HttpResponse performRequest() throws IOException {
            HttpURLConnection conn = null;
            OutputStream outputStream = null;
            try {
                // Every request, including GET and DELETE, is opened with the JSON content type,
                // whether or not it has a body.
                conn = new HttpClient(15000, 15000).openConnection(HttpClient.createUrl(url), method, HttpClient.ContentType.JSON.str);
                if (headers != null) {
                    for (RequestProperty header : headers) {
                        // addRequestProperty adds a value rather than replacing one, so a field
                        // name listed twice is sent with both values.
                        conn.addRequestProperty(header.fieldName, header.newValue);
                    }
                }
                // Logs only the method and URL, before the body is written. The body itself is
                // never logged.
                logRequest(conn);
                // A null or zero-length body opens no output stream, so a POST with empty data
                // sends no body at all.
                if (body != null && body.length > 0) {
                    // 发送数据
                    conn.setDoOutput(true);
                    // This must come before getOutputStream. It sets an exact Content-Length and
                    // streams without buffering, so writing a different number of bytes fails with
                    // an IOException.
                    conn.setFixedLengthStreamingMode(body.length);
                    try {
                        outputStream = conn.getOutputStream();
                        outputStream.write(body);
                        outputStream.flush();
                    } finally {
                        // Closed in its own finally so the stream is released even if write or
                        // flush throws, and before the response is read.
                        CommonUtils.closeQuietly(outputStream);
                    }
                }
                // The response is read inside the try, so the disconnect in the outer finally runs
                // only after readResponse returns or throws.
                return HttpClient.readResponse(conn);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected HttpClient.HttpResponse doInBackground(Void... unused) {
            try {
                return performRequest();
            } catch (IOException | RuntimeException e) {
                SdkLog.logException(e, "");
                return null;
            }
        }

        @Override
        protected void onPostExecute(HttpClient.HttpResponse response) {
            // Per the AsyncTask contract, this runs on the main thread, so both callbacks run
            // there. A null returned by readResponse also leads to onIoError.
            if (response != null) {
                callback.onResult(response);
            } else {
                callback.onIoError();
            }
        }

        public void logRequest(@NonNull HttpURLConnection conn) {
            SdkLog.logDebug("[%s][%s] - (%s): [%s]",
                TAG, LOG_CATEGORY, conn.getRequestMethod(), conn.getURL().toString());
        }
    }
}
