/*
 * Base for signal-level sources that deliver values through a required non-null LevelCallback;
 * subclasses implement reset and poll and report through notifyLevel.
 */
package com.dalvolin.common.net;

import android.content.Context;

/**
 * 信号强度提供者
 */
public abstract class SignalLevelProvider {

    public interface LevelCallback {
        /**
         * 设置新的信号强度
         * @param level 新的信号强度, level值范围是[0, 100]，较大数值表示较强的信号，其中0表示无信号
         */
        void onLevel(int level);
    }

    private final LevelCallback callback;

    protected SignalLevelProvider(LevelCallback callback) {
        if (callback == null) {
            throw new NullPointerException("Callback can not be null");
        }
        this.callback = callback;
    }

    /**
     * Clamps to the callback's documented range before delivery: -5 becomes 0 and 130 becomes 100.
     */
    protected final void notifyLevel(int level) {
        if (level < 0) {
            level = 0;
        } else if (level > 100) {
            level = 100;
        }
        callback.onLevel(level);
    }

    /**
     * 重置信号强度的值到初始状态
     */
    public abstract void reset();

    /**
     * 获取并更新信号强度的数值
     * @param context 上下文环境
     */
    public abstract void poll(Context context);

}
