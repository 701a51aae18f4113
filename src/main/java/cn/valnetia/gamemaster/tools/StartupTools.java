/*
 * A static, non-instantiable holder whose single init call runs three startup steps in a fixed
 * order, each given the same context.
 */
package cn.valnetia.gamemaster.tools;

import android.content.Context;

import androidx.annotation.NonNull;

import app.vpn.MainThreadDispatcher;
import cn.valnetia.gamemaster.location.RegionLocator;

/**
 * UI 进程启动时的其余初始化：服务事件的主线程分发、地区查询、加速报告闹钟
 */
public class StartupTools {

    private StartupTools() {
    }

    public static void init(@NonNull Context context) {
        MainThreadDispatcher.init(context);
        RegionLocator.refresh(context);
        // The scheduler instance for this context arms its next alarm.
        AlarmScheduler.getInstance(context).scheduleNext();
    }
}
