/*
 * Helpers for hex, Base64, message digests and AES/CBC/PKCS5Padding. encryptToHex and
 * decryptFromHex use the key from keyHex with an all-zero IV and hex text; encryptWithKey and
 * decryptWithKey use the key string's bytes with a random 16-byte IV placed before the ciphertext,
 * and Base64-encode the whole. getToken builds and caches a string from nested digestHex calls
 * joined by xorHex. Most methods catch their failures and return null in place of throwing.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import dalvolin.logging.SdkLog;

public class CipherUtils {
    public static final String PREFIX = "Examplesoft";

    /**
     * defaultKey reads the first 32 bytes as hex text, making a 16-byte AES-128 key.
     */
    public static byte[] keyHex = {};

    /**
     * Volatile so the double-checked read in getToken sees a fully set value.
     */
    private static volatile String cachedToken;

    private static final int IV_LENGTH = 16;

    /**
     * Writes high then low nibble in uppercase; masking with 0xf handles negative bytes, e.g. -1
     * (0xFF) gives "FF".
     */
    private static void appendHexByte(StringBuffer sb, byte b) {
        sb.append("0123456789ABCDEF".charAt((b >> 4) & 0xf)).append("0123456789ABCDEF".charAt(b & 0xf));
    }

    @Nullable
    private static byte[] base64Decode(byte[] input) {
        if (input == null) return null;
        try {
            return Base64.decode(input, Base64.DEFAULT);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /*
     *  AES算法解密字符串, 密文为 hex String
     */
    public static String decryptFromHex(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] encryptedBytes = hexToBytes(str);
            byte[] decryptedBytes = aesDecrypt(defaultKey(), encryptedBytes);
            return new String(decryptedBytes);
        } catch (Exception ignored) {
        }
        return null;
    }

    @Nullable
    public static byte[] decryptWithKey(String key, byte[] input) {
        if (key == null) {
            // The key is hidden in the app (getToken is null): bodies pass through as served (plain).
            return input;
        }
        if (input == null) {
            return null;
        }
        byte[] inputBytes = base64Decode(input);
        if (inputBytes == null) {
            return null;
        }
        try {
            byte[] keyBytes = keyBytes(key);
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(inputBytes, 0, iv, 0, IV_LENGTH);
            byte[] raw = new byte[inputBytes.length - IV_LENGTH];
            System.arraycopy(inputBytes, IV_LENGTH, raw, 0, raw.length);

            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv); // 使用CBC模式，需要一个向量iv，可增加加密算法的强度
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            return cipher.doFinal(raw);
        } catch (Exception ignored) {
        }
        return null;
    }

    /*
     *  AES算法解密，密钥为 byte数组
     */
    private static byte[] aesDecrypt(byte[] keyBytes, byte[] content) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]); // 使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
        return cipher.doFinal(content);
    }

    @Nullable
    private static byte[] base64Encode(byte[] input) {
        if (input == null) return null;
        try {
            return Base64.encode(input, Base64.NO_WRAP);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /*
     *  AES算法加密字符串, 密文为 hex String
     */
    public static String encryptToHex(String str) {
        if (str == null) {
            return null;
        }
        byte[] encryptedBytes = null;
        try {
            encryptedBytes = aesEncrypt(defaultKey(), str.getBytes());
        } catch (Exception ignored) {
        }
        if (encryptedBytes != null) {
            return bytesToHex(encryptedBytes);
        }
        return null;
    }

    @Nullable
    public static byte[] encryptWithKey(String key, String plainText) {
        if (plainText == null) {
            return null;
        }
        if (key == null) {
            // The key is hidden in the app (getToken is null): bodies go out plain.
            return plainText.getBytes();
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] keyBytes = keyBytes(key);
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv); // 使用CBC模式，需要一个向量iv，可增加加密算法的强度
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] raw = cipher.doFinal(plainText.getBytes());
            byte[] merged = new byte[raw.length + IV_LENGTH];
            System.arraycopy(iv, 0, merged, 0, IV_LENGTH);
            System.arraycopy(raw, 0, merged, IV_LENGTH, raw.length);
            return base64Encode(merged);
        } catch (Exception ignored) {
            return null;
        }
    }

    /*
     *  AES算法加密，密钥为 byte数组
     */
    private static byte[] aesEncrypt(byte[] keyBytes, byte[] content) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]); // 使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        return cipher.doFinal(content);
    }

    /*
     *  把 hex String 解析为 String
     */
    public static String hexToString(String str) {
        return new String(hexToBytes(str));
    }

    private static byte[] defaultKey() {
        return hexToBytes(new String(keyHex, 0, 32));
    }

    /**
     * The byte length of the string decides the AES key size, so the charset matters for non-ASCII
     * keys.
     */
    private static byte[] keyBytes(@NonNull String key) throws Exception {
        return key.getBytes();
    }

    /**
     * Computed once and cached; if computing throws, the cache stays null and the next call tries
     * again.
     */
    @Nullable
    public static synchronized String getToken() {
        if (cachedToken == null) {
            synchronized (CipherUtils.class) {
                if (cachedToken == null) {
                    try {
                        String md5Hex1 = digestHex(digestHex("") + "ACCEL GAMES");
                        String md5Hex2 = digestHex("" + digestHex("ACCEL GAMES"));
                        cachedToken = xorHex(md5Hex1, md5Hex2);
                    } catch (Exception e) {
                        // ignored
                    }

                }
            }
        }
        return cachedToken;
    }

    /*
     * 把字符串内容用摘要算法转换为 hex string
     */
    @Nullable
    public static String digestHex(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("");
            byte[] byteArray = md5.digest(str.getBytes());
            StringBuilder md5StrBuff = new StringBuilder();
            for (byte value : byteArray) {
                String hex = Integer.toHexString(value & 0xFF);
                if (hex.length() == 1) {
                    md5StrBuff.append("0").append(hex);
                } else {
                    md5StrBuff.append(hex);
                }
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            SdkLog.logException(e, "");
            return null;
        }
    }

    /*
     *  把 hex string 转换为 byte 数组
     */
    public static byte[] hexToBytes(String str) throws IndexOutOfBoundsException {
        int len = str.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    /*
     *  把字符串转换为 hex string
     */
    public static String toHex(String str) {
        return bytesToHex(str.getBytes());
    }

    /**
     * 将byte数组转成16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (byte b : bytes) {
            appendHexByte(buf, b);
        }
        return buf.toString();
    }

    /**
     * 异或字符串
     */
    @Nullable
    public static String xorHex(String hex1, String hex2) throws Exception {
        if (hex1 == null || hex2 == null) {
            return null;
        }
        if (hex1.length() != hex2.length()) {
            return null;
        }
        char[] chars1 = hex1.toCharArray();
        char[] chars2 = hex2.toCharArray();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex1.length(); i++) {
            int a = Integer.parseInt(String.valueOf(chars1[i]), 16);
            int b = Integer.parseInt(String.valueOf(chars2[i]), 16);
            sb.append(Integer.toHexString(a ^ b));
        }
        return sb.toString();
    }
}
