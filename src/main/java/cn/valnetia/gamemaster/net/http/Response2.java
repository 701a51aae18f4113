/*
 * Holds one HTTP reply: header list, raw body bytes and status code; only body can be reassigned
 * after construction.
 */
package cn.valnetia.gamemaster.net.http;

import androidx.annotation.NonNull;

import java.util.List;

public class Response2 {
    public final List<HttpHeader> headers;
    public byte[] body;
    public final int code;

    public Response2(List<HttpHeader> headers, byte[] body, int code) {
        this.headers = headers;
        this.body = body;
        this.code = code;
    }

    @Override
    @NonNull
    public String toString() {
        // The body is decoded with the platform default charset, and the header list is printed
        // under the requestProperties label.
        return "Response{" +
                "requestProperties=" + headers +
                ", body=" + (body == null ? "null" : new String(body)) +
                ", code=" + code +
                '}';
    }
}
