/*
 * Pairs one of the TYPE_ constants with text content and an optional GrowthHistoryRecord. All
 * three fields are final and set only through the constructor, and the record may be null.
 */
package cn.valnetia.gamemaster.usergrowth;

import androidx.annotation.Nullable;

/**
 * <p>成长信息实体类</p>
 **/
public class GrowthMessage {

    public static final int TYPE_PLAIN = 0;

    public static final int TYPE_LINK = 1;

    public static final int TYPE_DETAIL = 2;

    private final int type;

    @Nullable
    private final GrowthHistoryRecord growthRecord;

    private final String content;

    public GrowthMessage(int type, @Nullable GrowthHistoryRecord growthRecord, String content) {
        this.type = type;
        this.growthRecord = growthRecord;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Nullable
    public GrowthHistoryRecord getGrowthRecord() {
        return growthRecord;
    }

    public int getType() {
        return type;
    }

}
