/*
 * Periodically pushes Wi-Fi and cellular signal strength into the native layer while acceleration
 * runs. init stores the application context and NativeBridge in static fields and registers
 * applyReporting with AccelManager, whose running/stopped notifications reach
 * ReportScheduler.setActive. While active, a self-reposting task on a dedicated background
 * HandlerThread reads Wi-Fi RSSI and writes both values through setParam. It then polls the cell
 * provider, whose callback refreshes the shared cellSignal field for a later round.
 */
package com.dalvolin.common.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;

import com.dalvolin.common.SwitchState;
import com.dalvolin.common.accel.AccelManager;
import com.dalvolin.common.jni.NativeBridge;
import com.dalvolin.common.thread.ThreadExecutor;

/**
 * 网络信号强度管理器
 *
 */
public class NetworkSignalReporter {

    /**
     * Delay before the task reposts itself, so one reporting round runs about every 3 seconds.
     */
    private static final long reportIntervalMs = 3000;

    @SuppressLint("StaticFieldLeak")
    static Context appContext;
    static NativeBridge reporter;

    /**
     * Handler bound to its own background-priority thread, so posted reporting work runs there
     * rather than on the caller's thread.
     */
    static class ReportHandler extends Handler implements ThreadExecutor {
        ReportHandler() {
            super(createLooper());
        }

        private static Looper createLooper() {
            HandlerThread thread = new HandlerThread("dalvolin_network_signal_report", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            return thread.getLooper();
        }

    }

    static class ReportScheduler {

        /**
         * Built when ReportScheduler is first used, which is when the reporting thread starts.
         */
        static final ReportHandler handler = new ReportHandler();

        /**
         * Keeps the level only while mobile data is ON; in any other state the cell value is forced
         * to 0.
         */
        static final SignalLevelProvider signalSource = new AndroidSignalLevelProvider(new SignalLevelProvider.LevelCallback() {
            SwitchState lastState;

            @Override
            public void onLevel(int level) {
                lastState = NetworkSwitches.getMobileDataState(appContext);
                if (lastState == SwitchState.ON) {
                    cellSignal = level;
                } else {
                    cellSignal = 0;
                }
            }
        });

        static int cellSignal;

        public static void setActive(boolean active) {
            if (active) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without init there is no context; returning here also skips the repost,
                        // so the loop ends.
                        if (appContext == null) {
                            return;
                        }
                        signalSource.reset();

                        int wifiSignal = NetUtils.getWifiRssi(appContext, IspTypes.Isp.WIFI);
                        reportSignal(wifiSignal, cellSignal);
                        // Polling comes after reporting: the level it delivers lands in cellSignal
                        // and is sent in the next round, so the cell value trails by one interval.
                        signalSource.poll(appContext);
                        handler.postDelayed(this, reportIntervalMs);
                    }
                });
            } else {
                // deactivate, reset the signal levels
                signalSource.reset();
                // deactivate, cancel the tasks
                handler.removeCallbacksAndMessages(null);
                // Cleared so the first round after reactivation reports 0 instead of a stale
                // level.
                cellSignal = 0;
            }
        }

        public static void reportSignal(int wifiSignal, int cellSignal) {
            if (reporter != null) {
                // The absolute value is written, so a Wi-Fi reading of -65 is sent as 65.
                reporter.setParam(0, "key_set_wifi_signal", Math.abs(wifiSignal));
                reporter.setParam(0, "key_set_cell_signal", cellSignal);
            }
        }
    }

    private static void applyReporting(boolean running) {
        ReportScheduler.setActive(running);
    }

    /**
     * 初始化
     * @param appContext  Application上下文，用来获取WiFi和Cell的信号强度
     * @param reporter  JAVA-JNI包装器，用来向C写信号强度
     */
    public static void init(@NonNull Context appContext, @NonNull NativeBridge reporter) {
        NetworkSignalReporter.appContext = appContext;
        NetworkSignalReporter.reporter = reporter;
        AccelManager.getInstance().registerObserver(NetworkSignalReporter::applyReporting);
    }

}
