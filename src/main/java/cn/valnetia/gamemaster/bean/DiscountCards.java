/*
 * Wraps a list of discount cards read from the JSON key "details" and offers parsing and printing.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

public class DiscountCards {

    @SerializedName("details")
    private final List<DiscountCardBean> cards;

    public DiscountCards(List<DiscountCardBean> cards) {
        this.cards = cards;
    }

    /**
     * 反序列化：将json string解析为DiscountCards对象
     *
     * @param s 输入字符串
     * @return DiscountCards对象
     */
    @Nullable
    public static DiscountCards deSerialize(String s) {
        // Gson maps the "details" array onto cards, and the result may be null.
        return GsonUtils.parseJson(s, DiscountCards.class);
    }

    public List<DiscountCardBean> getCards() {
        return this.cards;
    }

    @NonNull
    @Override
    public String toString() {
        // The list's toString calls DiscountCardBean.toString for each card, so clientParams does
        // not appear in this output either.
        return "DiscountCards{" +
                "cards=" + cards +
                '}';
    }

}
