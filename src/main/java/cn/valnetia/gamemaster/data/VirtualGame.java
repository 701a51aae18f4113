/*
 * Provides game entries that are not installed apps; create builds the only kind, a SWITCH entry
 * in the foreign region with a bundled icon that reports itself fixed and not enabled. The private
 * constructor means only the nested classes can extend it.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.valnetia.gamemaster.R;

/**
 * 虚拟游戏的基类
 */
public class VirtualGame extends GameEntry {

    private VirtualGame(@NonNull String packageName, @NonNull String name, @NonNull RegionType kind) {
        super(packageName, name, kind);
    }

    /**
     * 创建虚拟游戏实例
     * @param context 上下文对象
     */
    @NonNull
    public static GameEntry create(@NonNull Context context) {
        // A new instance is built, and its icon loaded, on every call.
        return new SwitchGame(context);
    }

    /**
     * SWITCH 的“虚拟游戏”
     */
    private static class SwitchGame extends VirtualGame {

        public SwitchGame(@NonNull Context context) {
            super("mobi.xunyou.virtual.game.switch", "SWITCH", RegionType.FOREIGN);
            // The context is needed here only to load the bundled icon from resources.
            setIcon(context.getResources().getDrawable(R.drawable.switch_hd_icon));
        }

        @Override
        public boolean isFixed() {
            return true;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }
}
