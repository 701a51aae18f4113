/*
 * Data for one discount card, read from JSON with fixed key names. It holds the id and name,
 * client parameters, the discount amount, portrait ids, a product flag, issue and use-window
 * times, and a status. Apart from the nested parameters, fields are final and read only through
 * getters. deSerialize is the JSON entry point.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

/**
 * 折扣卡的数据
 */
public class DiscountCardBean {

    @SerializedName("id")
    private final String id;

    @SerializedName("name")
    private final String name;

    @SerializedName("clientParams")
    private final ClientParams clientParams;

    /**
     * An int, while the time, flag and status fields are longs, so a JSON value outside int range
     * cannot be read here.
     */
    @SerializedName("discountAmount")
    private final int discountAmount;

    @SerializedName("portraitIds")
    private final List<String> portraitIds;

    // 折扣卡的商品
    @SerializedName("productFlag")
    private final long productFlag;

    @SerializedName("issuedTime")
    private final long issuedTime;

    /**
     * useTimeFrom and useTimeTo are stored as received, and this class does not check that the
     * start comes before the end.
     */
    @SerializedName("useTimeFrom")
    private final long useTimeFrom;

    @SerializedName("useTimeTo")
    private final long useTimeTo;

    // 卡片状态
    @SerializedName("status")
    private final long status;

    /**
     * Stores every argument as given, including the portraitIds list, without any null checks.
     */
    public DiscountCardBean(String id, String name, ClientParams clientParams, int discountAmount,
                            List<String> portraitIds,
                            long productFlag, long issuedTime, long useTimeFrom, long useTimeTo, long status) {
        this.id = id;
        this.name = name;
        this.clientParams = clientParams;
        this.discountAmount = discountAmount;
        this.portraitIds = portraitIds;
        this.productFlag = productFlag;
        this.issuedTime = issuedTime;
        this.useTimeFrom = useTimeFrom;
        this.useTimeTo = useTimeTo;
        this.status = status;
    }

    @Nullable
    public static DiscountCardBean deSerialize(String json) {
        // Gson sets the final fields by reflection when parsing, without running the constructor.
        // The method may return null.
        return GsonUtils.parseJson(json, DiscountCardBean.class);
    }

    public ClientParams getClientParams() {
        return clientParams;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public String getId() {
        return id;
    }

    public long getIssuedTime() {
        return issuedTime;
    }

    public String getName() {
        return name;
    }

    public List<String> getPortraitIds() {
        return portraitIds;
    }

    public long getProductFlag() {
        return productFlag;
    }

    public long getStatus() {
        return status;
    }

    public long getUseTimeFrom() {
        return useTimeFrom;
    }

    public long getUseTimeTo() {
        return useTimeTo;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out clientParams and prints the other nine fields.
        return "DiscountCardBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", discountAmount=" + discountAmount +
                ", portraitIds=" + portraitIds +
                ", productFlag=" + productFlag +
                ", issuedTime=" + issuedTime +
                ", useTimeFrom=" + useTimeFrom +
                ", useTimeTo=" + useTimeTo +
                ", status=" + status +
                '}';
    }

    /**
     * Its single field, test, has no SerializedName, so Gson uses the field name as the JSON key.
     * No setter or constructor assigns it, so it stays null unless set during parsing.
     */
    public static class ClientParams {

        private String test;

        public String getTest() {
            return test;
        }

    }

}
