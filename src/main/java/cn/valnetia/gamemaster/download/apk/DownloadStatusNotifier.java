/*
 * Lazily created singleton that passes the total download count to each registered StatusObserver.
 * DownloaderManager calls notifyObservers after adding or removing a downloader.
 */
package cn.valnetia.gamemaster.download.apk;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

public class DownloadStatusNotifier extends ObserverSupport<DownloadStatusNotifier.StatusObserver> {

    public interface StatusObserver {
        void onStatusChanged(int count);
    }

    /**
     * Double-checked locking. The volatile instance field lets other threads see a fully built
     * object.
     */
    public static DownloadStatusNotifier getInstance() {
        if (instance == null) {
            synchronized (DownloadStatusNotifier.class) {
                if (instance == null) {
                    instance = new DownloadStatusNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * A null list from cloneAllObservers sends nothing.
     */
    public void notifyObservers(int count) {
        List<StatusObserver> observers = cloneAllObservers();
        if (observers != null) {
            for (StatusObserver observer : observers) {
                observer.onStatusChanged(count);
            }
        }
    }

    private static volatile DownloadStatusNotifier instance;

}
