/*
 * Gson-mapped holder for the single "lastCreateTime" value of the games request. XJYGamesCache
 * keeps it and XJYHelper compares it with a locally stored time.
 */
package cn.valnetia.gamemaster.gametools.xijiayi;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@Keep
public class XJYGames {

    @SerializedName("lastCreateTime")
    private final long lastCreateTime;

    public XJYGames(long lastCreateTime) {
        this.lastCreateTime = lastCreateTime;
    }

    public long getLastCreateTime() {
        return lastCreateTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "XJYGames{" +
                "lastCreateTime=" + lastCreateTime +
                '}';
    }
}
