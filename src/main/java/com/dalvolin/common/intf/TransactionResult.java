/*
 * Result value that adds an access key and a transaction number to the fields inherited from
 * BaseResult. Equality, hashing and the text form combine the inherited state with these two
 * strings.
 */
package com.dalvolin.common.intf;

import androidx.annotation.NonNull;

import com.dalvolin.common.CommonUtils;

public class TransactionResult extends BaseResult {

    @NonNull
    private final String accessKey;

    @NonNull
    private final String transNo;

    public TransactionResult(@NonNull String resultCode, @NonNull final String msg, @NonNull final String accessKey, @NonNull final String transNo) {
        super(resultCode, msg);
        this.accessKey = accessKey;
        this.transNo = transNo;
    }

    @NonNull
    public String getAccessKey() {
        return accessKey;
    }

    @NonNull
    public String getTransNo() {
        return transNo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransactionResult)) {
            return false;
        }
        TransactionResult other = (TransactionResult) obj;
        // Inherited fields are compared through baseEquals and the two strings through
        // CommonUtils.isEqual. Because the type test is instanceof, an instance of a subclass can
        // equal a plain TransactionResult.
        return baseEquals(other) && CommonUtils.isEqual(this.accessKey, other.accessKey) && CommonUtils.isEqual(this.transNo, other.transNo);
    }

    @Override
    public int hashCode() {
        // XORs the three hashes and calls hashCode on both strings directly, so it relies on
        // neither field being null.
        return super.hashCode() ^ this.accessKey.hashCode() ^ this.transNo.hashCode();
    }

    @Override
    public String toString() {
        // Wraps the inherited toString text in the bracketed form, followed by the two fields.
        return String.format("[ResultForVendor: %s, accessKey=%s, transNo=%s]", super.toString(), accessKey, transNo);
    }
}
