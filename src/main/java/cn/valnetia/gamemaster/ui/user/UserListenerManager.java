/*
 * Holds one shared UserListenerManager and broadcasts user events (points changed, login and
 * logout) to every observer registered with the ObserverSupport base.
 */
package cn.valnetia.gamemaster.ui.user;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

public class UserListenerManager extends ObserverSupport<UserListenerManager.UserListener> {

    /**
     * 定义用户状态的回调接口
     */
    public interface UserListener {
        /**
         * 发放元宝
         *
         * @param points 积分
         */
        void onPointsChanged(int points);

        /**
         * 切换到登录状态
         */
        void onLogin();

        /**
         * 切换到非登录状态
         */
        void onLogout();
    }

    /**
     * INSTANCE and getInstance give the same object, created when the class loads, so observers
     * registered through either one receive the same events.
     */
    public static final UserListenerManager INSTANCE = new UserListenerManager();

    public static UserListenerManager getInstance() {
        return INSTANCE;
    }

    /**
     * 配置用户发送变化事件。
     *
     * @param points 新的值
     */
    public void notifyPointsChanged(int points) {
        // Each notify method calls the listeners synchronously on the caller's thread, in the
        // order of the list that cloneAllObservers returns; a null list means there is nothing to
        // notify.
        List<UserListener> list = cloneAllObservers();
        if (list == null) {
            return;
        }
        for (UserListener listener : list) {
            listener.onPointsChanged(points);
        }
    }

    /**
     * 配置用户登录事件。
     */
    public void notifyLogin() {
        List<UserListener> list = cloneAllObservers();
        if (list == null) {
            return;
        }
        for (UserListener listener : list) {
            listener.onLogin();
        }
    }


    /**
     * 配置用户登出事件。
     */
    public void notifyLogout() {
        List<UserListener> list = cloneAllObservers();
        if (list == null) {
            return;
        }
        for (UserListener listener : list) {
            listener.onLogout();
        }
    }

}
