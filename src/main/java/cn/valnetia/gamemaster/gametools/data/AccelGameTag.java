/*
 * Carries one tag label, which Gson fills from the JSON field "name"; nothing here sets it
 * otherwise.
 */
package cn.valnetia.gamemaster.gametools.data;

import com.google.gson.annotations.SerializedName;

/**
 * A game's tag label.
 */
public class AccelGameTag {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
