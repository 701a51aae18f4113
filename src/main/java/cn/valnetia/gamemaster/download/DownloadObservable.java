/*
 * Single process-wide instance that broadcasts permission results to registered listeners;
 * PermissionHelper calls notifyResult with its request code.
 */
package cn.valnetia.gamemaster.download;

import com.dalvolin.common.ObserverSupport;

import java.util.ArrayList;
import java.util.List;

public class DownloadObservable extends ObserverSupport<DownloadObservable.OnDownloadResultListener> {

    public interface OnDownloadResultListener {
        void onResult(int requestCode, boolean success);
    }

    private static final DownloadObservable INSTANCE = new DownloadObservable();

    public static DownloadObservable getInstance() {
        return INSTANCE;
    }

    public void notifyResult(int requestCode, boolean success) {
        // Iterates over a copy, so listeners added or removed during onResult don't change this
        // pass.
        List<OnDownloadResultListener> notifyList = new ArrayList<>(observers);
        for (OnDownloadResultListener l : notifyList) {
            l.onResult(requestCode, success);
        }
    }

}
