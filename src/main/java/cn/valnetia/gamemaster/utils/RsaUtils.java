/*
 * Holds a Base64-encoded X.509 RSA public key as bytes and uses it in two independent ways.
 * decryptWithPublicKey parses the key into a static field through loadPublicKey on every call and
 * decrypts Base64 PKCS#1 ciphertext. verifySignature parses the key locally and checks a Base64
 * SHA256withRSA/PSS signature, returning false on any failure.
 */
package cn.valnetia.gamemaster.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import dalvolin.logging.SdkLog;

public class RsaUtils {
    /**
     * Base64 text of an X.509-encoded key, decoded by both methods on every call.
     */
    public static final byte[] PUBLIC_KEY_BYTES =
        "YOUR_BASE64_PUBLIC_KEY".getBytes(StandardCharsets.UTF_8);

    /**
     * Written by loadPublicKey and read by decryptWithPublicKey; it is shared static state.
     */
    private static RSAPublicKey publicKey = null;


    /**
     * 使用RSA公钥解密
     *
     * @param text 密文，使用私钥加密得到的密文
     * @return 解密后的文本
     */
    public static String decryptWithPublicKey(String text) throws Exception {
        // The key is reparsed on each call. If parsing fails, the exception is only logged and the
        // field keeps its earlier value, so without any successful load the check below throws.
        loadPublicKey();
        if (publicKey == null) {
            throw new NullPointerException("decrypt PublicKey is null !");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // The ciphertext arrives as Base64 text and is decoded before doFinal; padding or key
        // mismatches throw to the caller.
        byte[] result = cipher.doFinal(android.util.Base64.decode(text,
                android.util.Base64.DEFAULT));
        return new String(result);
    }

    /**
     * 从内置的字节数组加载公钥
     */
    private static void loadPublicKey() {
        try {
            //解码公钥
            byte[] keyBytes = Base64.decode(new String(PUBLIC_KEY_BYTES, StandardCharsets.UTF_8), 0);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            // An invalid key spec or algorithm failure is caught below and logged, so callers
            // learn of it only through a null field.
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

        } catch (Exception e) {
            SdkLog.logException(e, "");
        }
    }

    //RSA签名验证算法实现
    /**
     * 验签
     *
     * @param srcMsg  验签数据
     * @param signMsg 需要验签的签名
     * @return 验签是否成功标志
     */
    public static boolean verifySignature(String srcMsg, String signMsg) {
        String publicKeyContent = new String(PUBLIC_KEY_BYTES, StandardCharsets.UTF_8);
        // Empty key text or an empty signature returns false before any crypto work.
        if (TextUtils.isEmpty(publicKeyContent)
                || TextUtils.isEmpty(signMsg)) {
            return false;
        }
        try {
            //base64编码的公钥
            byte[] decoded = Base64.decode(publicKeyContent, android.util.Base64.DEFAULT);
            PublicKey pubKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(decoded));
            final Signature signature = Signature.getInstance("SHA256withRSA/PSS");
            signature.initVerify(pubKey);
            signature.update(srcMsg.getBytes(StandardCharsets.UTF_8));
            // Any exception here, including a null srcMsg, bad Base64 or an unavailable algorithm,
            // is logged and reported as false.
            return signature.verify(Base64.decode(signMsg, android.util.Base64.DEFAULT));
        } catch (Exception e) {
            SdkLog.logException(e, "[%s] - RsaUtil Verify exception", "DalvolinData");
            return false;
        }
    }


}
