/*
 * Tracks whether any activity of the process is started by counting activity start and stop
 * callbacks, notifying listeners when the count goes from 0 to 1 (foreground) or back to 0
 * (background), and on every activity resume. A lazily created singleton holds one dispatcher,
 * which register creates and attaches to the Application; listeners can be added or removed only
 * while a dispatcher exists. The count is static and shared by the monitor and the dispatcher, so
 * increaseStartCount shifts when those transitions fire.
 */
package com.brisario.viewcommon.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 前后台切换监控
 * <p>
 * 用于判断当前进程是否处于前台
 */
public class ForegroundMonitor {
    @Nullable
    private ForegroundDispatcher dispatcher;
    private static volatile ForegroundMonitor instance = null;
    /**
     * Not synchronized; it is changed by lifecycle callbacks, which run on the main thread, and it
     * keeps its value across unregister and register.
     */
    private static int startedCount = 0;

    private ForegroundMonitor() {
        super();
    }

    /**
     * Double-checked locking; the volatile field makes the created instance visible to other
     * threads.
     */
    public static ForegroundMonitor getInstance() {
        if (instance == null) {
            synchronized (ForegroundMonitor.class) {
                if (instance == null) {
                    instance = new ForegroundMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Example: one call before the first activity starts makes that start raise the count to 2, so
     * onForeground does not fire for it.
     */
    public void increaseStartCount() {
        startedCount++;
    }

    public void addListener(@NonNull ForegroundListener listener) {
        // Before register, or after unregister, the listener is silently ignored.
        if (dispatcher != null) {
            dispatcher.add(listener);
        }
    }

    /**
     * 注册
     */
    public void register(@NonNull Application application, ForegroundListener listener) {
        // Each call creates a new dispatcher holding only this listener, so listeners added
        // through the monitor before this call no longer receive events.
        dispatcher = new ForegroundDispatcher(listener);
        application.registerActivityLifecycleCallbacks(dispatcher);
    }

    public void removeListener(@NonNull ForegroundListener listener) {
        if (dispatcher != null) {
            dispatcher.remove(listener);
        }
    }

    /**
     * 取消注册
     */
    public void unregister(Application application) {
        if (dispatcher !=null) {
            application.unregisterActivityLifecycleCallbacks(dispatcher);
            // Clearing the field turns later add and remove calls into no-ops.
            dispatcher = null;
        }
    }

    private static class ForegroundDispatcher implements Application.ActivityLifecycleCallbacks {
        @NonNull
        private final List<ForegroundListener> listeners = new ArrayList<>();

        public void add(@NonNull ForegroundListener listener) {
            synchronized (this.listeners) {
                this.listeners.add(listener);
            }
        }

        public synchronized void remove(@NonNull ForegroundListener listener) {
            synchronized (this.listeners) {
                Iterator<ForegroundListener> iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    // Compares by identity and removes every occurrence of the listener.
                    if (listener == iterator.next()) {
                        iterator.remove();
                    }
                }
            }
        }

        private ForegroundDispatcher(@Nullable ForegroundListener listener) {
            super();
            // The listener may be null; null entries are skipped when notifying.
            listeners.add(listener);
        }


        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            startedCount++;
            if (startedCount == 1) {//进入前台
                for (ForegroundListener listener : new ArrayList<>(listeners)) {
                    if (listener != null){
                        listener.onForeground();

                    }
                }
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Fires on every resume, whatever the count.
            for(ForegroundListener listener : new ArrayList<>(listeners)) {
                if (listener !=null){
                    listener.onActivityResumed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            startedCount--;
            // The clamp stops the count going negative, for example when a stop arrives for an
            // activity started before registration.
            if (startedCount < 0) {
                startedCount = 0;
            }
            if (startedCount == 0) {//进入后台
                for (ForegroundListener listener : new ArrayList<>(listeners)) {
                    if (listener !=null){
                        listener.onBackground();
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    /**
     * 前台后台切换的回调接口
     */
    public interface ForegroundListener {
        /**
         * 进入前台时
         */
        void onForeground();

        /**
         * 进入后台时
         */
        void onBackground();
        void onActivityResumed(Activity activity);
    }

}
