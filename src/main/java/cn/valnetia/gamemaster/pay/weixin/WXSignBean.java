/*
 * Carries the single pre-entrust web id the server returns for a WX signing flow, read by Gson
 * under its serialized name; fromJson may return null, and WXSignPaymentStrategy rejects a null
 * bean or an empty id.
 */
package cn.valnetia.gamemaster.pay.weixin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

public class WXSignBean {

    @SerializedName("preEntrustWebId")
    private final String preEntrustWebId;

    public WXSignBean(String preEntrustWebId) {
        this.preEntrustWebId = preEntrustWebId;
    }

    @Nullable
    public static WXSignBean fromJson(String json) {
        return GsonUtils.parseJson(json, WXSignBean.class);
    }

    public String getPreEntrustWebId() {
        return this.preEntrustWebId;
    }

    @NonNull
    @Override
    public String toString() {
        return "WXSignBean{" + "preEntrustWebId='" + this.preEntrustWebId + '\'' + '}';
    }
}
