/*
 * Base class for EventBus observers: every callback has an empty default, so a subclass overrides
 * only the events it needs, and EventBus calls each one on the main thread.
 */
package cn.valnetia.gamemaster.event;

import cn.valnetia.gamemaster.data.InstalledAppList;

import com.dalvolin.common.net.IspTypes;

/**
 * ClassName EventObserverAdapter
 */
public abstract class EventObserverAdapter {

    public void onDataChanged(InstalledAppList.InstalledInfo appInfo) {}

    public void onMessage(String msg) {}

    /**
     * Description 网络类型变化
     */
    public void onNetworkTypeChanged(IspTypes.Isp type) {}

}
