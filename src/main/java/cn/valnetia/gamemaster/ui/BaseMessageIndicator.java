package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.ImageView;

public abstract class BaseMessageIndicator {

    private Activity activity;

    /**
     * 绑定到Activity上，会执行{@link #startListening()}
     * <p>必须与{@link #detach()}成对使用
     *
     * @param activity 欲绑定的Activity
     */
    public final void attach(final Activity activity) {
        if (this.activity != null) {
            throw new IllegalStateException();
        }
        this.activity = activity;
        this.startListening();
    }

    /**
     * 解除与Activity的绑定，会执行{@link #stopListening()}
     * <p>必须与{@link #attach(Activity)}成对使用
     */
    public final void detach() {
        if (this.activity != null) {
            this.stopListening();
            this.activity = null;
        }
    }

    /**
     * 取得"未激活"状态的图标资源ID
     *
     * @return 图标资源ID
     */
    protected abstract int getInactiveIconRes();

    /**
     * 取得"已激活"状态的图标资源ID
     *
     * @return 图标资源ID
     */
    protected abstract int getActiveIconRes();

    /**
     * 判断功能是否为"已激活"状态
     *
     * @return 返回true表示"已激活"状态，false表示"未激活"状态
     */
    protected abstract boolean isActive();

    /**
     * 监听事件源
     */
    protected abstract void startListening();

    /**
     * 停止监听事件源
     */
    protected abstract void stopListening();

    /**
     * 刷新状态
     */
    protected abstract void refreshState();

    /**
     * 请求重绘Activity的菜单
     */
    protected final void invalidateMenu() {
        if (this.activity != null) {
            this.activity.invalidateOptionsMenu();
        }
    }

    /**
     * 将消息中心图标应用到菜单上
     *
     * @param menuItem 被操作的菜单项
     */
    public void applyToMenuItem(final MenuItem menuItem) {
        this.refreshState();
        menuItem.setIcon(this.isActive() ?
                this.getActiveIconRes() : this.getInactiveIconRes());
    }

    /**
     * 将消息中心图标应用到某个{@link ImageView}上
     *
     * @param imageView 被操作的{@link ImageView}
     */
    public void applyToImageView(ImageView imageView) {
        this.refreshState();
        imageView.setImageResource(this.isActive() ?
                this.getActiveIconRes() : this.getInactiveIconRes());
    }
}  // class BaseMessageIndicator
