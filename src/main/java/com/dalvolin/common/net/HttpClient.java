/*
 * Wraps HttpURLConnection for one-shot requests. openConnection applies the client's timeouts,
 * method and content type, then get, execute or postFile send the request and pass the connection
 * to readResponse, which picks the input or error stream by status and buffers the whole body.
 * Each of these three disconnects in a finally block, so a connection serves one request. The URL
 * set with setUrl is read only by postFile, which needs it set first.
 */
package com.dalvolin.common.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Plain HttpURLConnection requests with fixed connect and read timeouts.
 */
public class HttpClient {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public enum ContentType {
        JSON("application/json; charset=utf-8");

        public final String str;

        ContentType(String str) {
            this.str = str;
        }
    }

    /**
     * A finished request: the status code and the whole body (the error body for 4xx/5xx).
     */
    public static class HttpResponse {
        public final int code;
        @Nullable
        public final byte[] data;

        public HttpResponse(int code, @Nullable byte[] data) {
            this.code = code;
            this.data = data;
        }
    }

    /**
     * Milliseconds, as HttpURLConnection takes them; zero means no timeout for that phase.
     */
    private final int connectTimeout;
    private final int readTimeout;
    private URL url;

    public HttpClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public HttpClient setUrl(URL url) {
        this.url = url;
        return this;
    }

    public static URL createUrl(String url) throws MalformedURLException {
        return new URL(url);
    }

    /**
     * Opens (without connecting) a connection with this client's timeouts; a non-null content type
     * is sent as Content-Type.
     */
    public HttpURLConnection openConnection(URL url, HttpMethod method, @Nullable String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod(method.name());
        // Disables HTTP caches so each call goes to the server.
        conn.setUseCaches(false);
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        return conn;
    }

    public HttpResponse get(URL url, @Nullable Map<String, String> headers) throws IOException {
        HttpURLConnection conn = openConnection(url, HttpMethod.GET, null);
        // Headers go on before readResponse, because request properties can't be changed once the
        // connection is made.
        try {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    public HttpResponse get(String url) throws IOException {
        return get(createUrl(url), null);
    }

    /**
     * Sends the body (if any) on the opened connection and reads the answer.
     */
    public static HttpResponse execute(HttpURLConnection conn, @Nullable byte[] body) throws IOException {
        try {
            // A null or empty body writes nothing. Otherwise fixed-length streaming sends the
            // Content-Length and streams the body without the connection buffering it.
            if (body != null && body.length > 0) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    CommonUtils.closeQuietly(out);
                }
            }
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    public static int getResponseCode(HttpURLConnection conn) throws IOException {
        return conn.getResponseCode();
    }

    public static HttpResponse readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Codes of 400 and above read the error stream, because getInputStream throws for them; a
        // 404, for example, returns its error page in data.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        // getErrorStream can be null when the error carries no body; the response then holds only
        // the code.
        if (in == null) {
            return new HttpResponse(code, null);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // With a non-empty buffer, read blocks until at least one byte is available, so the
            // loop stops only at end of stream (-1).
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return new HttpResponse(code, out.toByteArray());
        } finally {
            CommonUtils.closeQuietly(in);
        }
    }

    /**
     * Posts the file as multipart/form-data under fileField, with params as plain form fields, to
     * the client's URL.
     */
    @NonNull
    public static HttpResponse postFile(HttpClient client, File file, Map<String, String> params, String fileField) throws IOException {
        // A random UUID as the boundary makes a clash with field values or file bytes improbable.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = client.openConnection(client.url, HttpMethod.POST, "multipart/form-data; boundary=" + boundary);
        conn.setDoOutput(true);
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n");
                // String.valueOf turns a null value into the text "null".
                out.write(String.valueOf(param.getValue()).getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
            // The file part carries fileField and the file's own name, and declares the bytes as
            // application/octet-stream.
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                CommonUtils.closeQuietly(in);
            }
            // The leading CRLF ends the file data; the trailing "--" marks the last boundary.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            // Closing the stream completes the request body before readResponse asks for the
            // status.
            CommonUtils.closeQuietly(out);
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Asks a host for its root page without following redirects, so a Wi-Fi login page shows as 3xx.
     */
    public static class Probe {
        public static int getResponseCode(String host, int port, long connectTimeout, long readTimeout) throws IOException {
            HttpURLConnection conn = new HttpClient((int) connectTimeout, (int) readTimeout)
                    .openConnection(new URL("http", host, port, "/"), HttpMethod.GET, null);
            // With redirects off, a captive portal's 302 comes back as the code instead of the
            // redirected page's 200.
            conn.setInstanceFollowRedirects(false);
            try {
                return conn.getResponseCode();
            } finally {
                conn.disconnect();
            }
        }
    }
}
