/*
 * Sets up MainThreadHandler and then AccelEventHandler, in that order, with the given context.
 */
package cn.valnetia.gamemaster;

import android.content.Context;

/**
 * 应用启动的最后一步，UI 进程和服务进程都会执行：初始化主线程的消息处理器。
 */
public class AppStarter {

    public static void start(Context context) {
        MainThreadHandler.getInstance().init(context);
        AccelEventHandler.getInstance().init(context);
    }
}
