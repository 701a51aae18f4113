/*
 * Checks whether the running app's own signing certificates match one expected digest and keeps
 * the outcome in a static field. verify reads the package's signatures through getSignatures,
 * hashes each one in checkSignature and compares the digest with EXPECTED_HASH; getResult only
 * returns the last stored outcome, which stays UNKNOWN until verify has run.
 */
package cn.valnetia.gamemaster.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalvolin.common.utils.DigestUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class AppVerifier {

    /**
     * UNKNOWN means nothing could be compared: no package manager, no package info, no signatures,
     * a null signature or no digest algorithm.
     */
    public enum Result {VALID, INVALID, UNKNOWN}

    // 检查结果
    private static Result result = Result.UNKNOWN;

    // 正确的签名的哈希值
    private static final byte[] EXPECTED_HASH = new byte[]{
            0x6D, 0x4D, -0x31, 0x22, -0xF, -0x13, -0x10, 0x2C,
            -0x63, 0x41, 0x5B, 0x1B, 0x2E, 0x31, -0x2C, 0x9
    };

    /**
     * 获取检验结果
     */
    @NonNull
    public static Result getResult() {
        return result;
    }

    /**
     * 取得签名
     */
    @SuppressLint("PackageManagerGetSignatures")
    @Nullable
    private static Signature[] getSignatures(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        String pkgName = context.getPackageName();
        PackageInfo pkgInfo;
        try {
            pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
        return pkgInfo.signatures;
    }

    /**
     * 校验签名
     */
    private static Result checkSignature(Signature signature) {
        if (signature == null) {
            return Result.UNKNOWN;
        }

        byte[] signatureHash;
        try {
            signatureHash = DigestUtils.md5(signature.toByteArray());
        } catch (NoSuchAlgorithmException ex) {
            return Result.UNKNOWN;
        }
        // Arrays.equals needs the same length and every byte equal, so a digest of any other
        // length counts as INVALID.
        return Arrays.equals(signatureHash, EXPECTED_HASH) ? Result.VALID : Result.INVALID;
    }

    /**
     * 校验
     */
    public static Result verify(@NonNull Context context) {
        // Reset first, so an early return below never leaves a VALID from an earlier call in
        // result.
        result = Result.UNKNOWN;
        Signature[] signatures = getSignatures(context);
        if (signatures == null || signatures.length == 0) {
            return result;
        }
        // Stays true only while every signature so far gave UNKNOWN, and one INVALID clears it;
        // the first VALID returns at once, so one matching certificate among several is enough.
        boolean unknownFlag = true;
        for (Signature signature : signatures) {
            Result r = checkSignature(signature);
            if (r == Result.VALID) {
                result = r;
                return r;
            } else if (r != Result.UNKNOWN) {
                unknownFlag = false;
            }
        }
        result = unknownFlag ? Result.UNKNOWN : Result.INVALID;
        return result;
    }
}
