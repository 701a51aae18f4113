/*
 * Action base that holds a keyed map of download callbacks and sends the same message, button text
 * and progress to all of them at once.
 */
package cn.valnetia.gamemaster.download;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.util.Iterator;
import java.util.Map;

/**
 * 游戏状态改变的回调函数组
 * 凡属于该组的回调函数的入口参数都一致
 */
abstract class GameCallbackGroup extends GameActionBase {

    @NonNull private final Map<String, DownloadCallback> callbacks;

    GameCallbackGroup(@NonNull Map<String, DownloadCallback> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Locks the map itself, so other code that changes it must lock the same object to keep
     * iteration safe. Only the first callback in the map's iteration order is allowed to notify;
     * the rest get false. An empty map does nothing.
     */
    void notifyCallbacks(@StringRes int messageId, @StringRes int buttonId, int progress) {
        synchronized (callbacks) {
            Iterator<DownloadCallback> itor = callbacks.values().iterator();
            int index = 0;
            while (itor.hasNext()) {
                if (index ==  0) {
                    // 首位监听器允许进行通知
                    itor.next().showDialog(messageId, buttonId, progress, true);
                } else {
                    itor.next().showDialog(messageId, buttonId, progress, false);
                }
                index++;
            }
        }
    }
}
