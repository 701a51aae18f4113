/*
 * Immutable pair of a portrait name and a description, written to JSON by Gson under the keys
 * given in @SerializedName. equals compares both strings through StringUtils2.isEqual, and
 * toString prints both values.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.StringUtils2;

/**
 * 用户画像
 */
public class UserPortrait {
    /**
     * 画像名称
     */
    @SerializedName("portraitName")
    private final String portraitName;

    /**
     * 画像描述
     */
    @SerializedName("portraitDescription")
    private final String portraitDescription;

    public UserPortrait(String portraitName, String portraitDescription) {
        this.portraitName = portraitName;
        this.portraitDescription = portraitDescription;
    }

    /**
     * 返回画像描述
     */
    public String getPortraitDescription() {
        return portraitDescription;
    }

    /**
     * 返回画像名称
     */
    public String getPortraitName() {
        return portraitName;
    }

    /**
     * 格式化为 JSON
     *
     * @return  返回JSON字符串
     */
    public String toJson() {
        // A new Gson instance is built on every call, and the output uses the keys portraitName
        // and portraitDescription.
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof UserPortrait)) {
            return false;
        }

        final UserPortrait another = (UserPortrait) obj;
        // Two portraits are equal only when both the name and the description match.
        return StringUtils2.isEqual(another.portraitName, this.portraitName)
                && StringUtils2.isEqual(another.portraitDescription, this.portraitDescription);
    }

    @NonNull
    @Override
    public String toString() {
        return "UserPortrait{" +
                "portraitName='" + portraitName + '\'' +
                ", portraitDescription='" + portraitDescription + '\'' +
                '}';
    }
}
