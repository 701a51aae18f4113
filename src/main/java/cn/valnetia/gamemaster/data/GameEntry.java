package cn.valnetia.gamemaster.data;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * One entry of the game list: package, name, kind and icon. A plain entry is neither fixed nor disabled.
 */
public class GameEntry {

    @NonNull
    public final String packageName;
    @NonNull
    public final String name;
    @NonNull
    public final RegionType kind;
    private Drawable icon;

    public GameEntry(@NonNull String packageName, @NonNull String name, @NonNull RegionType kind) {
        this.packageName = packageName;
        this.name = name;
        this.kind = kind;
    }

    protected void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isFixed() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }
}
