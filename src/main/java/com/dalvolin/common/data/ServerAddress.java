package com.dalvolin.common.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器地址
 */
public class ServerAddress {

    @NonNull
    public final String scheme;

    @NonNull
    public final String host;

    /**
     * 端口号
     * <P>&nbsp;&nbsp;值为负表示未指定</P>
     */
    public final int port;

    public ServerAddress(@Nullable String scheme, @NonNull String host, int port) {
        // A null or empty scheme defaults to "http".
        this.scheme = TextUtils.isEmpty(scheme) ? "http" : scheme;
        this.host = host;
        this.port = port;
    }

    /**
     * 解析字符串，并创建一个地址对象
     *
     * @param str 待解析的字符串
     * @return 如果字符串是一个合法的地址，则返回 {@link ServerAddress}对象；<br>
     *         如果字符串非法，则返回 null
     */
    @Nullable
    public static ServerAddress parse(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        Pattern pattern = Pattern.compile("^(https?)://([^/:?]+)(?::(\\d{1,5}))?/?", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        if (!matcher.find()) {
            return null;
        }
        String host = matcher.group(2);
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String portStr = matcher.group(3);
        // At most five digits fit in an int, so parseInt cannot overflow; a missing port becomes
        // -1.
        int port = portStr != null ? Integer.parseInt(portStr) : -1;
        // Rejects 0 and 65536 to 99999; for example, ":70000" makes parse return null.
        if (port != -1 && (port <= 0 || port >= 65536)) {
            return null;
        }
        return new ServerAddress(matcher.group(1), host, port);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ServerAddress)) {
            return false;
        }
        ServerAddress that = (ServerAddress) obj;
        return (this.port == that.port && CommonUtils.objectEquals(this.host, that.host)
                && CommonUtils.objectEquals(this.scheme, that.scheme));
    }

    @Override
    public int hashCode() {
        int result = scheme.hashCode();
        result = 31 * result + (host == null ? 0 : host.hashCode());
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(scheme.length() + host.length() + 64);
        result.append(scheme).append("://").append(host);
        // A negative port, such as the -1 for an unspecified port, is left out of the string.
        if (port >= 0) {
            result.append(':').append(port);
        }
        return result.toString();
    }

}
