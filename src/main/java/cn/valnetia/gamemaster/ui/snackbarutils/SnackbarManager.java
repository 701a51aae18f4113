/*
 * Queues snackbars so that only one is displayed at a time, ordered by priority, with a lower
 * number coming first. show only enqueues. showNext displays the head of the queue when nothing is
 * showing, and dismissCurrent drops the head and then shows the next one. Callers therefore call
 * showNext to start display and dismissCurrent when a snackbar closes. Most methods lock on the
 * queue list, and the showing flag is a static field shared by all calls.
 */
package cn.valnetia.gamemaster.ui.snackbarutils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnackbarManager {
    private final List<Snackbar> queue = new ArrayList();
    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built instance
     * to other threads.
     */
    private static volatile SnackbarManager instance;
    private static boolean isShowing = false;

    private SnackbarManager() {

    }

    private void enqueue(Snackbar snackbar) {
        synchronized (queue) {
            int queueSize = queue.size();
            if (queueSize >= 1) {
                // A snackbar that is showing stays at index 0, so the scan starts at 1 and a new
                // entry can never displace it. Example: with priorities [2 showing, 1, 3], a new 2
                // beats neither 2 nor 1 but beats 3, so it is inserted at index 2, giving [2, 1,
                // 2, 3]. Equal priorities keep arrival order.
                int startIndex = isShowing ? 1 : 0;
                int priority = snackbar.getPriority();
                for (int i = startIndex; i < queueSize; i++) {
                    Snackbar existedSnackbar = queue.get(i);
                    if (priority < existedSnackbar.getPriority()) {
                        queue.add(i, snackbar);
                        return;
                    }
                }
                queue.add(snackbar);
            } else {
                queue.add(snackbar);
            }
        }
    }

    private void removeCurrent() {
        synchronized (queue) {
            // The flag is cleared before the head is removed, so the showNext that follows in
            // dismissCurrent may display the new head.
            isShowing = false;
            if (queue.isEmpty()) {
                return;
            }
            queue.remove(0);
        }
    }

    public static SnackbarManager getInstance() {
        if (instance == null) {
            synchronized (SnackbarManager.class) {
                if (instance == null) {
                    instance = new SnackbarManager();
                }
            }
        }
        return instance;
    }

    public void show(Snackbar snackbar) {
        if (snackbar == null) {
            return;
        }
        enqueue(snackbar);
    }

    public void showNext() {
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            if (isShowing) {
                return;
            }
            // The shown snackbar stays at the head of the queue; only removeCurrent takes it out.
            Snackbar showingSnackbar = queue.get(0);
            isShowing = true;
            showingSnackbar.display(false);
        }
    }

    public void dismissCurrent() {
        removeCurrent();
        showNext();
    }

    public boolean isShowingNow() {
        return isShowing;
    }

    public boolean isCurrentFirstPriority() {
        if (queue.isEmpty()) {
            return false;
        }
        // Priority 0 counts as first priority because the lowest value sorts to the front in
        // enqueue.
        return queue.get(0).getPriority() == 0;
    }

    public boolean containsType(@Snackbar.Priority int type) {
        synchronized (queue) {
            if (queue.isEmpty()) {
                return false;
            }
            for (Snackbar snackbar : queue) {
                if (snackbar.getPriority() == type) {
                    return true;
                }
            }
            return false;
        }
    }

    public void cancelType(int type) {
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            int index = 0;
            Iterator<Snackbar> iterator = queue.iterator();
            while (iterator.hasNext()) {
                Snackbar snackbar = iterator.next();
                // Only the first match is handled, then the loop stops. A match at the head is not
                // removed here but is passed display(true), while a later match is dropped from
                // the queue.
                if (snackbar.getPriority() == type) {
                    if (index == 0) {
                        snackbar.display(true);
                    } else {
                        iterator.remove();
                    }
                    break;
                }
                index++;
            }
        }
    }
}
