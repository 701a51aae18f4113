/*
 * Static helpers for strings and bytes that share no mutable state. They cover a backslash-escaped
 * delimited text writer and a matching reader, and splitting and lenient number parsing that fall
 * back to caller-supplied defaults. Hex encoding and UUID parsing are built on one pair of nibble
 * converters. Dotted version comparison feeds the version range check, and further helpers format
 * durations, timestamps, numbers and MD5 digests. UUID parsing works on index ranges within one
 * string and fills a 16-byte array through decodeHexPairs, while formatting goes the other way
 * through appendHex.
 */
package com.dalvolin.common.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import dalvolin.logging.SdkLog;

/**
 * 字符串操作基础类
 */
public class StringUtils2 {

    /**
     * Reads text[start, end) as an unsigned decimal, accumulating result = result*10 + digit. Any
     * non-digit, including a sign, returns -1 at once, and an empty range returns 0. Example: "4a"
     * gives -1, while "407" goes 4, 40, 407.
     */
    public static int parseDigits(String text, int start, int end) {
        int result = 0;
        for (int i = start; i < end; i++) {
            int ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                ch -= '0';
                result *= 10;
                result += ch;
            } else {
                return -1;
            }
        }
        return result;
    }

    /**
     * 写入csv，
     *
     * @param fileWriter    写入目标
     * @param originalData  写入数据列表
     * @throws IOException 文件写入异常
     */
    public static <T> void writeCsv(Writer fileWriter, Iterable<T> originalData) throws IOException {
        // Uses ',' as the separator; the escaping rules are those of writeCsvWithSeparator.
        writeCsvWithSeparator(fileWriter, originalData, ',');
    }

    /**
     * Writes each value's toString separated by sepChar and escaped with backslashes; the Writer
     * is neither flushed nor closed here.
     */
    public static <T> void writeCsvWithSeparator(Writer fileWriter, Iterable<T> originalData, char sepChar) throws IOException {

        // Tracks whether a field has been written yet, so the separator goes only between written
        // fields and never before the first.
        boolean isFirst = true;
        // data写入文件
        for (T data : originalData) {
            // Null elements and elements whose toString is empty are skipped entirely, writing
            // neither a field nor a separator, in line with readCsvWithSeparator dropping empty
            // fields.
            if (data == null) {
                continue;
            }
            String str = data.toString();
            if (StringUtils2.isEmpty(str)) {
                continue;
            }
            if (isFirst) {
                isFirst = false;
            } else {
                fileWriter.append(sepChar);
            }
            int i = 0;
            final int N = str.length();
            while (i < N) {
                char c = str.charAt(i);
                // Each separator and each backslash inside a value gets a leading backslash, so
                // the reader can tell it apart from a field boundary. Example with ',': the values
                // a,b and c\d are written as a\,b,c\\d.
                if (c == sepChar || c == '\\') {
                    fileWriter.append('\\');
                    fileWriter.append(c);
                } else {
                    fileWriter.append(c);
                }
                ++i;
            }

        }
    }

    /**
     * 字符串以','为分隔符分割为字符串列表
     */
    public static List<String> splitByComma(String str) {
        // Returns null, not a one-element list, when str has no comma, because splitBy is given a
        // null default.
        return splitBy(str, COMMA_SEPARATOR, null);
    }

    /**
     * 使用某个分隔符拆分字符串。若无法拆分，返回defValue
     */
    public static @Nullable List<String> splitBy(String str, String sep, List<String> defValue) {
        // Returns defValue for null input and also when sep never occurs, so "abc" split on ","
        // yields defValue rather than [abc].
        if (str == null) {
            return defValue;
        }
        if (str.contains(sep)) {
            String[] array;
            try {
                // String.split treats sep as a regular expression; a pattern that fails to compile
                // is logged and gives defValue. Trailing empty pieces are dropped, so "a,b,,"
                // gives [a, b].
                array = str.split(sep);
            } catch (PatternSyntaxException e) {
                SdkLog.logException(e, "");
                return defValue;
            }
            // Copies into an ArrayList so callers get a resizable list rather than the fixed-size
            // view from Arrays.asList.
            return new ArrayList<String>(Arrays.asList(array));
        }
        return defValue;
    }

    /**
     * 字符串以','为分隔符分割为字符串成一个列表。无法分割时，则返回 defValue
     */
    public static List<String> splitByCommaTo(String str, List<String> defValue) {
        return splitBy(str, COMMA_SEPARATOR, defValue);
    }

    /**
     * 去除字符串中的参数，如"version?od=d"   -> "version"
     */
    public static String stripQuery(String str) {
        // Keeps everything before the first '?'. Examples: "version?od=d" gives "version", and
        // "?a" gives "" because the first piece is empty. A lone "?" splits to an empty array,
        // which the length check turns into "".
        final String[] strings = str.split("\\?");
        if (strings.length > 0) {
            return strings[0];
        }
        return "";
    }

    /**
     * 将字符串解释为整数
     */
    public static int parseIntOrDefault(String s, int defaultValue) {
        // Null or empty text returns the default without a parse. Text that Integer.parseInt
        // rejects, such as "12a", " 5" or a value beyond int range, also returns the default.
        if (isEmpty(s)) {
            return defaultValue;
        }
        int result;
        try {
            result = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * 将字符串解释为整数
     */
    public static long parseLongOrDefault(String s, long defValue) {
        // Same rules as parseIntOrDefault, but over the long range.
        if (isEmpty(s)) {
            return defValue;
        }
        long result;
        try {
            result = Long.parseLong(s);
        } catch (NumberFormatException e) {
            result = defValue;
        }
        return result;
    }

    /**
     * Cuts str to its first maxLength chars and appends suffix, so the result can be longer than
     * maxLength. A maxLength of zero or less disables truncation. Example: "abcdef", 3, "..."
     * gives "abc...", and a null suffix adds nothing.
     */
    public static String truncateWithSuffix(String str, int maxLength, String suffix) {
        if (isEmpty(str)) {
            return str;
        }
        if (maxLength > 0 && str.length() > maxLength) {
            return String.format("%s%s", str.substring(0, maxLength), nullToEmpty(suffix));
        } else {
            return str;
        }
    }

    /**
     * 若传入的字符串为空（null），则返回空串
     */
    @NonNull
    public static String nullToEmpty(@Nullable String str) {
        return str == null ? EMPTY : str;
    }

    /**
     * 从二进制数据解析Uuid
     *
     * @param value 二进制数据
     * @return 字符串形式的Uuid。解析失败则返回空串
     */
    public static String formatUuid(byte[] value, boolean isUpperCase) {
        // Only a 16-byte array is formatted; null or any other length gives the empty string.
        final String EMPTY_UUID = "";
        if (value == null || value.length != 16) {
            return EMPTY_UUID;
        }
        //noinspection UnnecessaryLocalVariable
        final int LEN = value.length;
        final char letterBase = isUpperCase ? 'A' : 'a';
        // Capacity 36 is 32 hex digits plus four dashes.
        StringBuilder sb = new StringBuilder(LEN * 2 + 4);
        // Byte groups 0-4, 4-6, 6-8, 8-10 and 10-16 become the 8-4-4-4-12 hex digit groups of the
        // dashed UUID text.
        appendHex(sb, value, 0, 4, letterBase).append('-');
        appendHex(sb, value, 4, 6, letterBase).append('-');
        appendHex(sb, value, 6, 8, letterBase).append('-');
        appendHex(sb, value, 8, 10, letterBase).append('-');
        appendHex(sb, value, 10, LEN, letterBase);
        return sb.toString();
    }

    /**
     * 将二进制字节序列的一部分转换成十六进制字符串
     * <p>*最小单位为1字节*</p>
     *
     * @param bytes     二进制字节序列
     * @param start     起始位置（inclusive）
     * @param end       结束位置（exclusive）
     * @param letter_A_Upper 用大写字母还是小写字母？
     */
    @SuppressWarnings("SameParameterValue")
    public static String toHexRange(byte[] bytes, int start, int end, boolean letter_A_Upper) {
        // Gives an empty result when the range is empty or inverted, the array is null or empty,
        // or start is at or past the array length.
        if (bytes == null || start >= end || bytes.length == 0 || start >= bytes.length) {
            return EMPTY;
        }
        // Sized for the whole array at two hex digits per byte, which is enough for any sub-range.
        StringBuilder result = new StringBuilder(bytes.length << 1);
        appendHex(result, bytes, start, end, letter_A_Upper ? 'A' : 'a');
        return result.toString();
    }

    /**
     * 将二进制字节序列的全部内容转换成十六进制字符串
     *
     * @param bytes     二进制字节序列
     * @param letter_A_Upper 用大写字母还是小写字母？
     */
    @SuppressWarnings("SameParameterValue")
    public static String toHex(byte[] bytes, boolean letter_A_Upper) {
        // Null and empty arrays short-circuit to EMPTY; anything else encodes the full range.
        return (bytes == null || bytes.length == 0) ? EMPTY : toHexRange(bytes, 0, bytes.length, letter_A_Upper);
    }

    /**
     * Appends two hex digits per byte of value[start, end) and returns sb so calls can chain.
     */
    private static StringBuilder appendHex(StringBuilder sb, byte[] value, int start, int end, char letterBase) {
        for (int i = start; i < end; i++) {
            byte b = value[i];
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble. Byte
            // -1 (0xFF) shifted gives -1, and masked it gives 15, written as 'F' or 'f'.
            sb.append(toHexChar((b >> 4) & 0x0F, letterBase));
            sb.append(toHexChar(b & 0x0F, letterBase));
        }
        return sb;
    }

    /**
     * 生成字节序列的十六进制字符串的简短版。。。
     * 它不打印完整的字节序列，只返回其前面的若干位数据，然后以...结尾
     */
    public static String toBriefHexString(byte[] bytes) {
        // Null gives the literal text "null"; an empty array gives "[]".
        if (bytes == null) {
            return "null";
        }
        int LEN = bytes.length;
        final int N_MAX = 8;
        int n = Math.min(N_MAX, LEN);
        StringBuilder sb = new StringBuilder(128);
        sb.append('[');
        for (int i = 0; i < n; ++i) {
            sb.append("0x");
            // Each byte is written as 0x followed by two uppercase digits. For a 10-byte array
            // only bytes 0 through 7 are printed, then ", ... (Total 10 bytes)" comes before the
            // closing bracket.
            appendHex(sb, bytes, i, i + 1, 'A');
            if (i < n - 1) {
                sb.append(", ");
            }
        }
        if (n < LEN) {
            sb.append(", ... (Total ").append(LEN).append(" bytes)");
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * 空安全的字符串比较大小。null值总是比非null值要小. 
     */
    public static int compareNullSafe(String str1, String str2) {
        // The reference check returns 0 when both are null, so only one-sided nulls reach the next
        // branches. Non-null strings use String.compareTo, whose result can be any signed int, not
        // only -1 or 1.
        if (str1 == str2) {
            return 0;
        } else if (str1 == null) {
            return -1;
        } else if (str2 == null) {
            return 1;
        } else {
            return str1.compareTo(str2);
        }
    }

    /**
     * 判断str是否以非空字符串prefix为前缀开头。 
     */
    public static boolean startsWithNonEmpty(String str, String prefix) {
        // An empty or null prefix never matches, unlike String.startsWith, where "" matches
        // everything.
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(prefix)) { 
            if (str.length() < prefix.length()) {
                return false;
            } else {
                return str.startsWith(prefix);
            }
        }
        return false;
    }

    /**
     * 版本号比较，比如“1.2.3.4” > “1.2.3”
     * 判断version1比version2是大（返回1）还是小（返回-1），或者是等（返回0）。
     * 
     * @param version1 被比较的版本号1
     * @param version2 被比较的版本号2
     * @return version > version2返回1，version < version2返回-1，相等返回0。
     * 规则： 根据版本号的`.`进行分割后逐片递增比较，第一片相等才会比较第二片，以此类推。
     *        0 < 0.0 < 0.0.1 < 0.1 < 0.1.0 < 0.1.1 < 0.2 < 0.10 < 0.10.1 < 0.11 ....
     */
    public static int compareVersion(String version1, String version2) {
        // Null sorts below any non-null version, and two nulls are equal.
        if (version1 == null) {
            return version2 == null ? 0 : -1;
        }
        if (version2 == null) {
            return 1;
        }
        // Escaping the dot makes split treat it literally; an unescaped dot would match every
        // char.
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        final int len1 = arr1.length;
        final int len2 = arr2.length;
        final int N = Math.min(len1, len2);
        for (int i = 0; i < N; ++i) {
            String str1 = arr1[i];
            String str2 = arr2[i];
            int intValue1;
            int intValue2;
            // Pieces are compared as integers when both parse, so "0.10" beats "0.9" because 10 >
            // 9.
            try {
                intValue1 = Integer.parseInt(str1);
                intValue2 = Integer.parseInt(str2);
            } catch (NumberFormatException e) { 
                // When either piece is not an integer, such as "1b" or the empty piece in "1..2",
                // the pieces are compared as text. A nonzero String.compareTo value of any size is
                // returned directly, and equal text moves on to the next piece.
                int ret = str1.compareTo(str2);
                if (ret != 0) {
                    return ret;
                } else {
                    continue;
                }
            }
            if (intValue1 < intValue2) {
                return -1;
            } else if (intValue1 > intValue2) {
                return 1;
            }
        }
        if(len1 < len2) {
            return -1;
        } else if(len1 > len2) {
            return 1;
        } else {
            return 0;
        } 
    }

    /**
     * 读取CSV格式的文本
     *
     * @param reader CSV文本的读取载体
     * @param out    读取的结果存放处
     * @return 读取到多少个字段
     * @throws IOException 读取IO错误
     */
    public static int readCsv(Reader reader, List<String> out) throws IOException {
        // Reads with ',' as the separator.
        return readCsvWithSeparator(reader, out, ',');
    }

    /**
     * Reads the Reader char by char until end of input and appends each unescaped, non-empty field
     * to out.
     */
    public static int readCsvWithSeparator(Reader reader, List<String> out, char sepChar) throws IOException {
        // Records the starting size so the return value counts only fields added by this call; out
        // may already hold entries.
        final int oldSize = out.size();
        StringBuilder sb = new StringBuilder(32);
        while (true) {
            int ret = reader.read();
            if (ret < 0) {
                break;
            }
            final char ch = (char) ret;
            // A backslash before another backslash or the separator yields that char alone. Before
            // any other char both chars are kept, and a backslash at end of input is kept as is.
            // Example: a\,b\x reads as a,b\x.
            if (ch == '\\') {
                ret = reader.read();
                if (ret < 0) {
                    // '\\'为最后一个字符
                    sb.append(ch);
                    break;
                }
                char nextChar = (char) ret;
                if (nextChar == '\\' || nextChar == sepChar) {
                    sb.append(nextChar);
                } else {
                    // '\X'，这里X不是'\\'也不是分隔符
                    sb.append('\\');
                    sb.append(nextChar);
                }
            } else if (ch == sepChar) {
                // Fields are added only when non-empty, so consecutive separators and a leading
                // separator produce no entries. Example: "a,,b" gives [a, b] and a return of 2.
                if (sb.length() > 0) {
                    out.add(sb.toString());
                    sb.delete(0, sb.length());
                }
            } else {
                sb.append(ch);
            }
        }
        // Flushes the last field, which has no separator after it.
        if (sb.length() > 0) {
            out.add(sb.toString());
        }
        return out.size() - oldSize;
    }

    /**
     * Returns false when either list is null, even when both are, unlike isEqual. Otherwise it
     * compares sizes, then compares elements in order, calling equals on list1's element.
     */
    public static boolean listEquals(@Nullable List<String> list1, @Nullable List<String> list2) {
        if (list1 == null || list2 == null) {
            return false;
        }
        final int size = list1.size();
        if (size != list2.size()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            String str1 = list1.get(i);
            String str2 = list2.get(i);
            if (!str1.equals(str2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将秒数格式化成时分秒
     *
     * @param seconds 秒数
     * @return “HH:mm:ss”格式的时间
     */
    public static String formatDuration(long seconds) {
        // Negative input is formatted by its absolute value, with no sign.
        if (seconds < 0) {
            seconds = -seconds;
        }
        long hours = 0;
        long minutes = 0;
        // Hours are not wrapped at 24: 90061 s gives 25:01:01, and 3725 s gives 01:02:05.
        // Locale.US keeps the digits ASCII whatever the device locale.
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * 根据格式模式，将数字转成字符串
     *
     * @param value   数值
     * @param pattern 格式模式
     * @return 格式化结果。是字符串
     */
    public static String formatNumber(double value, String pattern) {
        String result;
        try {
            // An invalid pattern throws IllegalArgumentException, which is caught here along with
            // other runtime errors, logged and turned into EMPTY. Example: 3.14159 with "0.00"
            // gives "3.14".
            DecimalFormat df = new DecimalFormat(pattern);
            result = df.format(value);
        } catch (RuntimeException e) {
            SdkLog.logException(e, "");
            result = EMPTY;
        }
        return result;
    }

    public static String md5Hex(String text) {
        // Null or empty text returns EMPTY rather than the digest of an empty string.
        if (isEmpty(text)) {
            return EMPTY;
        }
        // The uppercase table makes the result 32 uppercase hex digits for the 16-byte digest.
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            final byte[] strTemp = text.getBytes(StandardCharsets.UTF_8);
            // Failure to obtain the MD5 algorithm, or any other exception, is swallowed and yields
            // EMPTY.
            final MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            final byte[] src = mdTemp.digest();
            final int len = src.length;
            char[] charArr = new char[len << 1];
            int charArrIndex = 0;
            for (int i = 0; i < len; i++) {
                byte b = src[i];
                // The byte is sign-extended to int before the unsigned shift, so the mask is what
                // brings the high nibble into 0-15 for negative bytes.
                charArr[charArrIndex++] = hexDigits[(b >>> 4) & 0x0F];
                charArr[charArrIndex++] = hexDigits[b & 0x0F];
            }
            return new String(charArr);
        } catch (Exception e) {
            return EMPTY;
        }
    }

    public static byte[] parseUuid(String str) {
        // Null input returns null; otherwise the whole string must be in the 36-char form.
        return str == null ? null : parseUuidRange(str, 0, str.length());
    }

    /**
     * 解析Uuid字符串。简配形式为：89b7e3f2-f6b3-11e9-81b4-2a2ae2dbcce4
     * 该方法用于把字符串里任意的部分当作是Uuid来解释成二进制。
     * 提供该方法的目的是为了改善内存分配。避免使用{@link String#substring(int, int)}等方法分配过多的字符串对象。
     *
     * @param str   字符串
     * @param start 字符串的其实位置（inclusive）
     * @param end   字符串的结束位置（exclusive）
     * @return 如果解析失败，返回null
     */
    public static byte[] parseUuidRange(String str, int start, int end) {
        // Requires exactly 36 chars in [start, end); an inverted range also fails this length
        // check.
        if (str == null || start < 0 || end > str.length() || end - start != 36) {
            return null;
        }
        try {
            byte[] result = new byte[16];
            // 89b7e3f2
            int j = decodeHexPairs(str, start, start + 8, result, 0);
            j = decodeHexPairs(str, start + 9, start + 13, result, j);
            j = decodeHexPairs(str, start + 14, start + 18, result, j);
            j = decodeHexPairs(str, start + 19, start + 23, result, j);
            decodeHexPairs(str, start + 24, start + 36, result, j);
            return result;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Maps 0-9 to '0'-'9' and 10-15 to letterBase plus an offset, so 11 with 'a' gives 'b'.
     * Callers pass values already masked to 0-15.
     */
    private static char toHexChar(int ch, char letterBase) {
        if (ch < 10) {
            return (char) (ch + '0');
        } else {
            return (char) (letterBase + (ch - 10));
        }
    }

    /**
     * 'W' is 10 below 'a' and '7' is 10 below 'A', so both 'c' and 'C' give 12. Any other char
     * throws NumberFormatException, which parseUuidRange turns into null.
     */
    private static int hexCharToInt(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        } else if (ch >= 'a' && ch <= 'f') {
            return ch - 'W';
        } else if (ch >= 'A' && ch <= 'F') {
            return ch - '7';
        } else {
            throw new NumberFormatException();
        }
    }

    private static int hexPairToByte(char first, char second) {
        // Puts the high digit in bits 4-7 and the low digit in bits 0-3. Example: 'f','0' gives
        // 0xF0, which becomes -16 when decodeHexPairs casts it to byte.
        return (hexCharToInt(first) << 4) | hexCharToInt(second);
    }

    /**
     * 这个方法本意是解析Uuid的。 但是因为 substring 方法会分配太多 String 对象，所以将其改成截取字符串中的特定部分
     */
    public static int decodeHexPairs(String s, int begin, int end, byte[] result, int outputStart) {
        // Reads two chars per output byte, so callers pass an even-length range. Returns the index
        // just after the last byte written, so the next group can chain from it.
        for (int i = begin; i < end; ) {
            char highChar = s.charAt(i++);
            char lowChar = s.charAt(i++);
            result[outputStart++] = (byte) hexPairToByte(highChar, lowChar);
        }
        return outputStart;
    }

    /**
     * 检查字符串是否表示GIF名
     *
     * @param text 字符串
     * @return true表示有可能是GIF名
     */
    public static boolean isGifName(String text) {
        if (isEmpty(text)) {
            return false;
        }
        // Locale.ROOT lowercasing avoids locale-specific case rules. Only the suffix is checked,
        // so "A.GIF" matches and "a.gif.png" does not.
        return text.toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    public static int parseInt(String str) {
        // Parses the whole string as unsigned digits: "42" gives 42, "-1" and "4 2" give -1, and
        // "" gives 0.
        return parseDigits(str, 0, str.length());
    }

    /**
     * "." and "..", the names a directory walk passes over.
     */
    public static boolean isSkippedName(String name) {
        return ".".equals(name) || "..".equals(name);
    }

    /**
     * The non-empty, trimmed parts of text split on ','; whenEmpty for null or empty text.
     */
    public static List<String> splitToList(String text, List<String> whenEmpty) {
        // Only null or "" return whenEmpty; whitespace-only text returns a new empty list.
        if (isEmpty(text)) {
            return whenEmpty;
        }
        List<String> parts = new ArrayList<>();
        // Unlike splitByComma, every piece is trimmed and empty pieces are dropped, so " a, ,b,"
        // gives [a, b].
        for (String part : text.split(",")) {
            part = part.trim();
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        // String.trim strips chars up to U+0020, not other Unicode spaces.
        return s == null || s.trim().isEmpty();
    }

    /**
     * @param a 字符串1，允许为nul
     * @param b 字符串2，允许为null
     * @return 判断两个字符串是否相等。如果两个字符串都为nul，则也算相等。
     */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        // Reference equality covers two nulls. One null against a non-null gives false, and any
        // other pair uses the first value's equals.
        if (a == b) {
            return true;
        }
        return (a == null || b == null) ? false : a.equals(b);
    }

    /**
     * 比较两个字符串是否相等
     *
     * @param a 字符串1
     * @param b 字符串2
     * @return true表示相同，false表示不同（或者其中一个为null）
     */
    public static boolean isEqualNonNull(CharSequence a, CharSequence b) {
        // Two nulls give false here, unlike isEqual.
        if (a == null || b == null) {
            return false;
        }
        return (a == b) || (a.equals(b));
    }

    public static boolean equalsIgnoreCaseNonNull(String a, String b) {
        // Any null gives false, including two nulls.
        if (a == null || b == null) {
            return false;
        }
        return a.equalsIgnoreCase(b);
    }

    /**
     * Treats null and "" as the same, so ("", null) gives true while (null, "x") gives false.
     */
    public static boolean equalsOrBothEmpty(String a, String b) {
        if (a == b) {
            return true;
        }
        boolean e1 = isEmpty(a);
        boolean e2 = isEmpty(b);
        if (e1) {
            return e2;
        } else if (e2) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    /**
     * 判断版本号是否在某范围内
     * @param minVerInclusive 版本号最小值（包括），空串或者null都会被解释为"0"。
     * @param maxVerInclusive 版本号最大值（包括），空串或者null都会被解释为"99999"。
     * @param version 待比较的版本号。
     * @return true表示在范围内，false表示不在范围内（最小值和最大值都为空时也返回false）
     */
    public static boolean isVersionInRange(String minVerInclusive, String maxVerInclusive, String version) {
        // With both bounds empty nothing is in range; with one bound empty, the missing side
        // becomes "0" or "99999".
        if (TextUtils.isEmpty(minVerInclusive) && TextUtils.isEmpty(maxVerInclusive)) {
            return false;    // 空字符串不具有可比性
        }
        if (TextUtils.isEmpty(minVerInclusive)) {
            minVerInclusive = "0";
        }
        if (TextUtils.isEmpty(maxVerInclusive)) {
            maxVerInclusive = "99999";
        }
        // Example: min "1.2", empty max, version "1.5". compareVersion("1.2", "1.5") is -1 and
        // compareVersion("99999", "1.5") is 1, so the result is true.
        final int minCompare = compareVersion(minVerInclusive, version);
        // A result of zero or less counts as the version being at or above the minimum.
        boolean lageEqualsMinVer = minCompare <= 0;
        // A result of zero or more means the version is at or below the maximum; both bounds are
        // inclusive.
        final int maxCompare = compareVersion(maxVerInclusive, version);
        final boolean lessEqualsMaxVer = maxCompare >= 0;
        return lageEqualsMinVer && lessEqualsMaxVer;
    }

    /**
     * 把毫秒形式的时间转成形如 hh:mm:ss.ms 的字符串
     *
     * @param timestamp 时间戳（毫秒单位）
     * @return 时间串
     */
    public static String formatTimestamp(long timestamp) {
        // The sign is stripped for the arithmetic and restored as a leading '-' on the text.
        final boolean isNegative = timestamp < 0;
        if (isNegative) {
            timestamp = -timestamp;
        }
        // Splits the millis into ms, seconds, minutes and hours, with hours unbounded. Example:
        // 3723004 gives 01:02:03.004, and -1500 gives -00:00:01.500.
        long left = timestamp;
        long seconds = left / 1000;
        left -= seconds * 1000;
        long ms = left;
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        long hours = minutes / 60;
        minutes -= hours * 60;
        String result = String.format(
                Locale.US, 
                "%02d:%02d:%02d.%03d", hours, minutes, seconds, ms);
        return isNegative ? "-" + result : result;
    }

    public static String toStringOrNull(Object obj) {
        // Null gives the four-letter text "null", the same as String.valueOf for objects.
        return obj == null ? NULL_STRING : obj.toString();
    }

    public static final String EMPTY = "";
    public static final String NULL_STRING = "null";

    /**
     * Passed to splitBy as a regular expression; a comma has no special meaning there.
     */
    private static final String COMMA_SEPARATOR = ",";

    /**
     * The "file://" URL of a local file path (for image loaders).
     */
    public static String toFileUrl(String path) {
        return "file://" + path;
    }
}
