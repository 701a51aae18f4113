package cn.valnetia.gamemaster.ui;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.message.MessageCenter;

import java.util.Observable;
import java.util.Observer;

/**
 * 消息提示标签
 */
public class MessageIndicator extends BaseMessageIndicator {

    private Observer messageObserver;
    
    /**
     * 消息中心是否有未读消息
     */
    private boolean hasUnread;

    /**
     * 消息中心是否有未读消息
     *
     * @return true表示有未读消息，false表示没有未读消息
     */
    public static boolean hasUnreadMessages() {
        MessageCenter messageCenter = MessageCenter.getInstance();
        return messageCenter.getStore().hasPending();
    }

    private void onMessageChanged(final Observable observable, final Object arg) {
        boolean newState = MessageIndicator.hasUnreadMessages();
        if (this.hasUnread != newState) {
            this.invalidateMenu();
        }
    }

    @Override
    protected int getInactiveIconRes() {
        return R.mipmap.icon_no_message;
    }

    @Override
    protected int getActiveIconRes() {
        return R.mipmap.icon_message;
    }

    @Override
    protected boolean isActive() {
        return this.hasUnread;
    }

    @Override
    protected void startListening() {
        if (this.messageObserver == null) {
            this.messageObserver = (observable, data) -> this.onMessageChanged(observable, data);
            MessageCenter.getInstance().addObserver(this.messageObserver);
        }
    }

    @Override
    protected void stopListening() {
        if (this.messageObserver != null) {
            MessageCenter.getInstance().deleteObserver(this.messageObserver);
            this.messageObserver = null;
        }
    }

    @Override
    protected void refreshState() {
        this.hasUnread = MessageIndicator.hasUnreadMessages();
    }
}  // MessageIndicator
