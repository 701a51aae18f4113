package cn.valnetia.gamemaster.gametools.paywall.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

public class PayWall {

    @SerializedName("toolPayConfigList")
    private final List<PaywallItem> toolPayConfigList;

    public PayWall(List<PaywallItem> toolPayConfigList) {
        this.toolPayConfigList = toolPayConfigList;
    }

    /**
     * Null when the JSON has no toolPayConfigList.
     */
    @Nullable
    public List<PaywallItem> getToolPayConfigList() {
        return toolPayConfigList;
    }

    /**
     * Annotated nullable, so callers must handle a null result.
     */
    @Nullable
    public static PayWall parse(@Nullable String jsonStr) {
        return GsonUtils.parseJson(jsonStr, PayWall.class);
    }

    /**
     * One tool's entry. toolType is compared against FuncType.Portal values.
     */
    public static class PaywallItem {

        @SerializedName("toolType")
        private final String toolType;

        @SerializedName("isPaid")
        private final boolean isPaid;

        @SerializedName("imageUrl")
        private final String imageUrl;

        private PaywallItem(String type, boolean isPaid, String imgUrl) {
            this.toolType = type;
            this.isPaid = isPaid;
            this.imageUrl = imgUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getToolType() {
            return toolType;
        }

        public boolean isPaid() {
            return isPaid;
        }

        @NonNull
        @Override
        public String toString() {
            return "PaywallItem{" +
                    "toolType=" + toolType +
                    ", isPaid=" + isPaid +
                    ", imageUrl=" + imageUrl +
                    '}';
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "PayWall{" +
                "toolPayConfigList=" + toolPayConfigList +
                "}";
    }
}
