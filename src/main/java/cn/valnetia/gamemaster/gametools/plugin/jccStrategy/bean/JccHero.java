/*
 * Holds one hero piece as read by Gson from its serialized names. Identity, names and price are
 * fixed at construction. Only the public selected flag can change, and the edit view toggles it
 * when the hero is tapped. The price is kept as a string, so tier checks compare it against the
 * HERO_PRICE constants with equals.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

// 联盟棋士对于英雄棋子的bean
@Keep
public class JccHero {

    /**
     * The five price tiers as string values, used to match getPrice() and to pick the tier tab in
     * the edit view.
     */
    public static final String HERO_PRICE_ONE = "1";
    public static final String HERO_PRICE_TWO = "2";
    public static final String HERO_PRICE_THREE = "3";
    public static final String HERO_PRICE_FOUR = "4";
    public static final String HERO_PRICE_FIVE = "5";

    // 英雄id
    @SerializedName("heroId")
    private final String heroId;
    // 英雄name
    @SerializedName("name")
    private final String name;
    // 英雄价格
    @SerializedName("price")
    private final String price;
    // 是否被选中
    public boolean selected;

    // 英雄真实名称
    @SerializedName("realName")
    private final String realName;
    // 英雄真实名称拼音
    @SerializedName("realNamePinyin")
    private final String realNamePinyin;

    /**
     * The argument order differs from the field order: price comes last, after the two real-name
     * strings.
     */
    public JccHero(String id, String name, String realName, String realNamePinyin, String price) {
        this.heroId = id;
        this.name = name;
        this.realName = realName;
        this.realNamePinyin = realNamePinyin;
        this.price = price;
    }

    public String getHeroId() {
        return heroId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getRealName() {
        return realName;
    }

    public String getRealNamePinyin() {
        return realNamePinyin;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints id and name as "[id:name]" before the other fields, so log lines can be scanned
        // by hero.
        return "JccHero{" +
                "[" + heroId + ":" + name + "]" +
                ", realName=" + realName + ", realNamePinyin=" + realNamePinyin +
                ", price=" + price +
                '}';
    }
}
