/*
 * Converts IPv4 addresses between a 32-bit int, a 4-byte array and dotted-decimal text, and swaps
 * between native and network byte order. The int and byte forms use one layout: the first octet is
 * the most significant byte and sits at index 0. Because of that, intToBytes, packInt, bytesToInt,
 * intToIpString and bytesToIpString agree with one another on any CPU. Only swapByteOrder and
 * toNetworkOrder read LITTLE_ENDIAN, which is computed once when the class loads.
 */
package com.dalvolin.common.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.Constants;

import java.nio.ByteOrder;

/**
 * IP地址相关的工具方法
 */
public class IpAddresses {

    private static final String IP_FORMAT = "%d.%d.%d.%d";
    public static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN);

    /**
     * 本机为小端模式时颠倒int的字节顺序，否则原样返回
     *
     * @param src 须被颠倒的int值
     * @return 如果本机是小端模式则返回颠倒字节顺序后的值，否则返回src
     */
    public static int swapByteOrder(int src) {
        return LITTLE_ENDIAN ? Integer.reverseBytes(src) : src;
    }

    public static byte[] intToBytes(int value) {
        // For example, 0xC0A80001 gives {0xC0, 0xA8, 0x00, 0x01}. Masking after the arithmetic
        // shift drops the sign-extended bits of negative values.
        return bytesOf(value >> 24 & 0xFF, value >> 16 & 0xFF, value >> 8 & 0xFF, value & 0xFF);
    }

    public static byte[] bytesOf(int b0, int b1, int b2, int b3) {
        // Each cast keeps only the low 8 bits, so 256 becomes 0 and 200 becomes the signed byte
        // -56.
        return new byte[] {(byte) b0, (byte) b1, (byte) b2, (byte) b3};
    }

    /**
     * 将4个byte打包成一个int
     */
    public static int packInt(int byte0, int byte1, int byte2, int byte3) {
        return ((byte0 & 0xFF) << 24) | ((byte1 & 0xFF) << 16) | ((byte2 & 0xFF) << 8) | (byte3 & 0xFF);
    }

    public static int bytesToInt(byte[] bytes) {
        // Returns -1 for null input or for any length other than four.
        if (bytes == null || bytes.length != 4)
            return -1;
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    /**
     * 将int表示的IP地址转换为字符串
     */
    public static String intToIpString(int ip) {
        return String.format(Constants.LOCALE_US, IP_FORMAT,
            ip >> 24 & 0xFF, ip >> 16 & 0xFF, ip >> 8 & 0xFF, ip & 0xFF);
    }

    /**
     * 将byte数组表示的IP地址转换为字符串
     */
    @NonNull
    public static String bytesToIpString(@Nullable byte[] bytes) {
        if (bytes == null || bytes.length != 4)
            return "";
        // Java bytes are signed, so & 0xFF turns a stored -56 back into 200 before formatting.
        return String.format(Constants.LOCALE_US, IP_FORMAT, bytes[0] & 0xFF, bytes[1] & 0xFF, bytes[2] & 0xFF, bytes[3] & 0xFF);
    }

    /**
     * 将int转换为网络序。
     * <pre>
     * 网络序也叫大端字节序(big-endian byte order)
     * const int n = ... // n的字节序是大端还是小端，取决于CPU的指令集
     * int networkOrderN = toNetworkOrder(n); // 网络序，即大端字节序
     * </pre>
     */
    public static int toNetworkOrder(int v) {
        return swapByteOrder(v);
    }

    /**
     * 求点分十进制IP地址对应的四个整数
     *
     * @param s 字符串表示的IP地址
     * @return 返回表示IP地址的byte数组
     * 如果s的格式有问题，则返回null
     */
    @Nullable
    public static byte[] parseIpv4(@Nullable String s) {
        if (s == null)
            return null;
        // 最少的地址情况为x.x.x.x，这里退而求其次，简化为长度至少为7
        if (s.length() < 7)
            return null;

        byte[] ans = new byte[4];
        // 当前待查找的IP所在的整数数组的索引值
        int ansIndex = 0;
        // 当前段已累积的数值，-1表示尚未读到数字
        int pointIndex = -1;

        int len = s.length();
        int offset = 0;
        // Stops once a fourth dot has stored a fourth octet, or when the input runs out.
        while ((ansIndex < ans.length) && (offset < len)) {
            int c = s.charAt(offset++);
            if (c == '.') {
                if (pointIndex < 0)  // 小数点前没有数字
                    return null;
                // The cast keeps the low 8 bits, so a segment of 200 is stored as -56.
                ans[ansIndex++] = (byte) (pointIndex & 0xFF);
                pointIndex = -1;
            } else if (c >= '0' && c <= '9') {
                int t = c - '0';
                if (pointIndex != -1) // 如果有多个数字，判定当前累积的点分数字对应的十进制数小于256
                    t += pointIndex * 10;
                if (t > 255) // 数字超过 UCHAR_MAX(255)
                    return null;
                pointIndex = t;
            } else {
                return null;
            }
        }
        if (ansIndex != 3 || pointIndex == -1)
            return null;

        ans[3] = (byte) (pointIndex & 0xFF);
        return ans;
    }

    /**
     * 颠倒bytes的顺序
     * @param bytes 颠倒并修改对应2进制ipv4顺序
     * @return 长度不为4返回false，否则true
     */
    public static boolean reverseIpBytes(byte[] bytes) {
        // A null array throws NullPointerException. Otherwise the caller's array is changed in
        // place: {1,2,3,4} becomes {4,3,2,1}.
        if (bytes.length != 4) {
            return false;
        }
        byte t = bytes[0]; bytes[0] = bytes[3]; bytes[3] = t;
        t = bytes[1]; bytes[1] = bytes[2]; bytes[2] = t;
        return true;
    }
}
