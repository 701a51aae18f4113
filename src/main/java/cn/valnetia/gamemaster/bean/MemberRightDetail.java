package cn.valnetia.gamemaster.bean;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 会员权益详情实体
 *
 */
public class MemberRightDetail {
    private String description;
    /**
     * Holds a drawable resource id. It stays 0 until setImg is called.
     */
    @DrawableRes
    private int img;

    private String label;

    public MemberRightDetail(){
        super();
    }

    /**
     * The getters are nullable because the fields start null, even though the setters accept only
     * non-null values.
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    @DrawableRes
    public int getImg() {
        return img;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public void setDescription(@NonNull String description) {
        this.description = description;
    }

    public void setImg(@DrawableRes int img) {
        this.img = img;
    }

    public void setLabel(@NonNull String label) {
        this.label = label;
    }
}
