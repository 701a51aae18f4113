package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

/**
 * Shop-card recognition result parsed from the native recognizer's JSON.
 */
public class ShopCards {

    /**
     * Filled from the JSON key "ShopCardInfo". It is left null by the no-arg constructor, so new
     * ShopCards() is empty.
     */
    @SerializedName("ShopCardInfo")
    private List<ShopCardItem> shopCards;

    @Nullable
    public static ShopCards deserialize(@NonNull String json) {
        return GsonUtils.parseJson(json, ShopCards.class);
    }

    @Nullable
    public List<ShopCardItem> getShopCards() {
        return shopCards;
    }

    public boolean isEmpty() {
        // A missing list and an empty list both count as empty.
        return shopCards == null || shopCards.isEmpty();
    }

    @NonNull
    @Override
    public String toString() {
        return "ShopCards{" +
                "shopCards=" + shopCards +
                '}';
    }

    public static class ShopCardItem {
        /**
         * 英雄名称
         */
        @SerializedName("name")
        private final String name;

        /**
         * 位置
         */
        @SerializedName("position")
        private final float[] cardRect;

        public ShopCardItem(String name, float[] cardRect) {
            this.name = name;
            this.cardRect = cardRect;
        }

        /**
         * Joins the values with a trailing comma, e.g. {1,2} gives "1.0,2.0,". A null array gives
         * "".
         */
        private String positionToString() {
            if (cardRect == null)
                return "";
            StringBuilder builder = new StringBuilder();
            for (float value : cardRect) {
                builder.append(value);
                builder.append(",");
            }
            return builder.toString();
        }

        public float[] getCardRect() {
            return cardRect;
        }

        @NonNull
        @Override
        public String toString() {
            return "[" + name + ":[" + positionToString() + "]]";
        }

        public String getName() {
            return name;
        }
    }
}
