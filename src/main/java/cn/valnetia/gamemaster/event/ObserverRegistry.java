/*
 * Registration methods that EventBus implements: insert an observer at a position, append one at
 * the end, or remove one.
 */
package cn.valnetia.gamemaster.event;

/**
 * ClassName ObserverRegistry
 * Description 用于注册/注销事件监听器的辅助类
 */
public interface ObserverRegistry {

    void insertObserver(int index, EventObserverAdapter observer);

    void addObserver(EventObserverAdapter observer);

    void removeObserver(EventObserverAdapter observer);
}
