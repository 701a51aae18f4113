/*
 * Checks whether this app's installed package is signed with the expected certificate by comparing
 * the MD5 digest of each signature from PackageManager with a stored digest. verifyPackage runs
 * the check, stores the outcome in a static field and returns it. getStatus returns that stored
 * value without checking again, so it reads UNKNOWN until verifyPackage has run.
 */
package cn.valnetia.gamemaster.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.DigestUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 验证APK签名信息工具类
 */
public class SignatureVerifier {

    // 预期的签名摘要值
    private static final byte[] EXPECTED_SIGNATURE_DIGEST = {
            0x6d, 0x4d, (byte)0xcf, 0x22, (byte)0xf1, (byte)0xed, (byte)0xf0, 0x2c,
            (byte)0x9d, 0x41, 0x5b, 0x1b, 0x2e, 0x31, (byte)0xd4, 0x9
    };

    /**
     * 验证结果
     */
    public enum SignatureStatus {
        VALID,      // 签名有效
        INVALID,    // 签名无效
        UNKNOWN     // 未知状态(无法验证)
    }

    /**
     * Reset at the start of every verifyPackage call, so a check that returns early leaves it
     * UNKNOWN.
     */
    private static SignatureStatus cachedStatus = SignatureStatus.UNKNOWN;

    private static SignatureStatus verifySignature(Signature signature) {
        if (signature == null) {
            return SignatureStatus.UNKNOWN;
        }

        try {
            byte[] md5 = DigestUtils.md5(signature.toByteArray());
            // Arrays.equals compares both length and content, so a digest of a different length
            // never matches.
            if (Arrays.equals(md5, EXPECTED_SIGNATURE_DIGEST)) {
                return SignatureStatus.VALID;
            }
        } catch (NoSuchAlgorithmException ignored) {
            // 无法计算摘要时视为未知状态
            return SignatureStatus.UNKNOWN;
        }
        return SignatureStatus.INVALID;
    }

    public static SignatureStatus verifyPackage(@NonNull Context context) {
        cachedStatus = SignatureStatus.UNKNOWN;

        Signature[] signatures = getSignatures(context);
        if (signatures == null || signatures.length == 0) {
            return cachedStatus;
        }
        // Tracks whether any signature was actually digested. If the first signature mismatches
        // and the second is null, the result is INVALID; if both are null, it is UNKNOWN.
        boolean hasKnownStatus = false;
        for (Signature signature : signatures) {
            SignatureStatus status = verifySignature(signature);
            // The first matching signature decides the result, and any remaining signatures are
            // not checked.
            if (status == SignatureStatus.VALID) {
                cachedStatus = status;
                return status;
            } else if (status != SignatureStatus.UNKNOWN) {
                hasKnownStatus = true;
            }
        }
        cachedStatus = hasKnownStatus ? SignatureStatus.INVALID : SignatureStatus.UNKNOWN;
        return cachedStatus;
    }

    @NonNull
    public static SignatureStatus getStatus() {
        return cachedStatus;
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Nullable
    private static Signature[] getSignatures(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        String appPackageName = context.getPackageName();
        PackageInfo packageInfo;
        try {
            // An unknown package name returns null here, as a missing PackageManager does above,
            // and verifyPackage reports both as UNKNOWN.
            packageInfo = pm.getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return packageInfo.signatures;
    }
}
