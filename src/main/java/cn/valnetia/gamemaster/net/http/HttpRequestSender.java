/*
 * Builds HTTP requests from a header list, method, URL and optional body, runs each one with
 * HttpURLConnection on the "http-client" pool, and delivers the result on the main thread.
 * HeaderFactory supplies the starting header lists and reads the AccountManager session at call
 * time. The get, put and delete helpers send at once, while the build methods return a Request
 * whose timeouts can still change before sendWithTimeout sends it. In send, onPrepare runs on the
 * caller's thread, perform runs on the pool, then handleResponse and onFinish run on the main
 * thread.
 */
package cn.valnetia.gamemaster.net.http;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.ThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends the account API's requests in the background; the result reaches the NetCallback on the
 * main thread through handleResponse (a null response when no reply arrived).
 */
public class HttpRequestSender {

    private static final String TAG = "HttpRequestSender";
    /**
     * Also serves as the marker sendWithTimeout checks, so a request deliberately built with 15000
     * for both timeouts is still treated as untouched and overridden.
     */
    private static final int DEFAULT_TIMEOUT_MS = 15000;
    /**
     * Bound to the main looper, so the callback's handleResponse and onFinish run on the UI thread
     * whatever thread called send.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The header lists the account API starts from.
     */
    public static class HeaderFactory {

        @NonNull
        public static List<HttpHeader> emptyHeaders() {
            return new ArrayList<>();
        }

        /**
         * JSON content type; with withSession, the logged-in session's access token too.
         */
        @NonNull
        public static List<HttpHeader> defaultHeaders(boolean withSession) {
            // Starts from the session-aware list, so the content type comes after any accessToken
            // header.
            List<HttpHeader> headers = simpleHeaders(withSession);
            headers.add(new HttpHeader("Content-Type", "application/json;charset=UTF-8"));
            return headers;
        }

        /**
         * Only the session's access token (when asked and logged in), no content type.
         */
        @NonNull
        public static List<HttpHeader> simpleHeaders(boolean withSession) {
            List<HttpHeader> headers = emptyHeaders();
            // With withSession false, or no logged-in session, no accessToken header is added and
            // the list stays empty.
            if (withSession) {
                UserSession session = AccountManager.getInstance().getUserSession();
                if (session != null) {
                    headers.add(new HttpHeader("accessToken", session.getAccessToken()));
                }
            }
            return headers;
        }

        /**
         * The default headers plus the nonce the body's password hash is salted with; with
         * withSessionId the session id goes along.
         */
        @NonNull
        public static List<HttpHeader> signedHeaders(@NonNull String nonce, boolean json, boolean withSessionId) {
            // Even the json branch passes false, so signed headers never carry an accessToken,
            // only the content type when asked.
            List<HttpHeader> headers = json ? defaultHeaders(false) : emptyHeaders();
            headers.add(new HttpHeader("nonce", nonce));
            if (withSessionId) {
                UserSession session = AccountManager.getInstance().getUserSession();
                // With no session, the sessionId header is left out and the request still goes
                // with the nonce alone.
                if (session != null) {
                    headers.add(new HttpHeader("sessionId", session.getSessionId()));
                }
            }
            return headers;
        }

        @NonNull
        public static String newNonce() {
            // A random UUID with its four dashes removed gives 32 hex characters, new on each
            // call.
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    /**
     * A request built by buildGet/buildPost/buildRaw; sendWithTimeout sends it.
     */
    public static class Request {
        final List<HttpHeader> headers;
        final NetCallback callback;
        final URL url;
        final String method;
        final byte[] body;
        /**
         * Only decides whether send calls onPrepare; handleResponse and onFinish run either way.
         */
        final boolean showLoading;
        /**
         * Not final, so buildPostWithTimeouts and sendWithTimeout can set the timeouts after
         * construction.
         */
        int connectTimeoutMs = DEFAULT_TIMEOUT_MS;
        int readTimeoutMs = DEFAULT_TIMEOUT_MS;

        Request(List<HttpHeader> headers, NetCallback callback, URL url, String method, byte[] body, boolean showLoading) {
            this.headers = headers;
            this.callback = callback;
            this.url = url;
            this.method = method;
            this.body = body;
            this.showLoading = showLoading;
        }
    }

    public static void get(List<HttpHeader> headers, NetCallback callback, URL url, boolean showLoading) {
        send(new Request(headers, callback, url, "GET", null, showLoading));
    }

    /**
     * A GET with the default headers of the logged-in session.
     */
    public static void fetch(NetCallback callback, URL url, boolean showLoading) {
        get(HeaderFactory.defaultHeaders(true), callback, url, showLoading);
    }

    public static void put(List<HttpHeader> headers, NetCallback callback, URL url, byte[] body) {
        // PUT always shows loading, so the callback's onPrepare is called.
        send(new Request(headers, callback, url, "PUT", body, true));
    }

    public static void delete(List<HttpHeader> headers, NetCallback callback, URL url, boolean showLoading) {
        send(new Request(headers, callback, url, "DELETE", null, showLoading));
    }

    @NonNull
    public static Request buildGet(List<HttpHeader> headers, NetCallback callback, URL url) {
        return new Request(headers, callback, url, "GET", null, true);
    }

    @NonNull
    public static Request buildPost(List<HttpHeader> headers, NetCallback callback, URL url, byte[] body) {
        return new Request(headers, callback, url, "POST", body, true);
    }

    @NonNull
    public static Request buildPostWithTimeouts(List<HttpHeader> headers, NetCallback callback, URL url, byte[] body,
                                                int connectTimeoutMs, int readTimeoutMs) {
        // Because sendWithTimeout overrides only when both timeouts still equal the default, a
        // request built with 30000 connect and 15000 read keeps both values.
        Request request = buildPost(headers, callback, url, body);
        request.connectTimeoutMs = connectTimeoutMs;
        request.readTimeoutMs = readTimeoutMs;
        return request;
    }

    /**
     * A PUT of the body as it is (e.g. an image to object storage), or a GET when there is none.
     */
    @NonNull
    public static Request buildRaw(List<HttpHeader> headers, NetCallback callback, URL url, @Nullable byte[] body,
                                   boolean showLoading) {
        // The method is chosen by the body alone: a null body means GET, and any array, even an
        // empty one, means PUT.
        return new Request(headers, callback, url, body == null ? "GET" : "PUT", body, showLoading);
    }

    /**
     * Sends the request with both timeouts set to timeoutMs unless it was built with its own.
     */
    public static void sendWithTimeout(@NonNull Request request, long timeoutMs) {
        // timeoutMs is narrowed to int for both fields.
        if (request.connectTimeoutMs == DEFAULT_TIMEOUT_MS && request.readTimeoutMs == DEFAULT_TIMEOUT_MS) {
            request.connectTimeoutMs = (int) timeoutMs;
            request.readTimeoutMs = (int) timeoutMs;
        }
        send(request);
    }

    private static void send(@NonNull Request request) {
        // onPrepare runs synchronously before the work is queued; its matching onFinish arrives
        // later on the main thread.
        if (request.callback != null && request.showLoading) {
            request.callback.onPrepare();
        }
        ThreadPools.getExecutor("http-client").execute(() -> {
            Response2 response = null;
            try {
                response = perform(request);
            } catch (IOException | RuntimeException e) {
                DalvolinLog.error(TAG, request.method + " " + request.url, e);
            }
            // An effectively final copy is needed to capture the result in the posted lambda.
            final Response2 result = response;
            MAIN.post(() -> {
                // Without a callback the request is still sent and logged on failure, but the
                // result is dropped.
                if (request.callback == null) {
                    return;
                }
                request.callback.handleResponse(result);
                // onFinish always follows handleResponse, so the response is handled before any
                // loading state is cleared.
                request.callback.onFinish();
            });
        });
    }

    @NonNull
    private static Response2 perform(@NonNull Request request) throws IOException {
        // openConnection does not connect yet, so timeouts, method and headers must be set before
        // getOutputStream or getResponseCode starts the exchange.
        HttpURLConnection conn = (HttpURLConnection) request.url.openConnection();
        try {
            conn.setConnectTimeout(request.connectTimeoutMs);
            conn.setReadTimeout(request.readTimeoutMs);
            conn.setRequestMethod(request.method);
            if (request.headers != null) {
                for (HttpHeader header : request.headers) {
                    // addRequestProperty keeps repeated header names instead of replacing earlier
                    // values.
                    conn.addRequestProperty(header.name, header.value);
                }
            }
            if (request.body != null) {
                conn.setDoOutput(true);
                // Sets Content-Length to the body's byte count and streams it, so the connection
                // does not buffer a second copy; setDoOutput must come before getOutputStream.
                conn.setFixedLengthStreamingMode(request.body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int code = conn.getResponseCode();
            List<HttpHeader> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                // The status line sits under a null key in getHeaderFields and is skipped; a
                // header with several values yields one HttpHeader each.
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        headers.add(new HttpHeader(entry.getKey(), value));
                    }
                }
            }
            // getInputStream throws for codes of 400 and above, so those bodies come from the
            // error stream, which may be null and then leaves body null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = null;
            if (in != null) {
                try (InputStream input = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = input.read(chunk)) > 0) {
                        buffer.write(chunk, 0, n);
                    }
                    // An empty reply gives a zero-length array, which differs from the null body
                    // returned when there is no stream.
                    body = buffer.toByteArray();
                }
            }
            return new Response2(headers, body, code);
        } finally {
            // Runs on success and on failure, so each request releases its connection.
            conn.disconnect();
        }
    }
}
