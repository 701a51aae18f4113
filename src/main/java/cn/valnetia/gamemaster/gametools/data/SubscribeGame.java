/*
 * Gson fills these public fields from one portal entry. A missing key leaves its field null,
 * including the tag list.
 */
package cn.valnetia.gamemaster.gametools.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A game open for reservation, as the portal lists it.
 */
public class SubscribeGame {
    @SerializedName("gameUid")
    public String gameUid;
    @SerializedName("appLabel")
    public String appLabel;
    @SerializedName("appLabelCn")
    public String appLabelCn;
    @SerializedName("appIconUrl")
    public String appIconUrl;
    @SerializedName("description")
    public String description;
    @SerializedName("tags")
    public List<AccelGameTag> tags;
}
