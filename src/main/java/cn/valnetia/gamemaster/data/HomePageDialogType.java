package cn.valnetia.gamemaster.data;

/**
 * The ordinal is the queue priority: earlier constants show first, so reordering changes the
 * dialog order.
 */
public enum HomePageDialogType {
    /**
     * 重要公告类型
     */
    IMPORTANT_NOTICE,
    /**
     * VIP 到期时间类型
     */
    VIP_SOON_EXPIRE,
    /**
     * VIP 到期旧配置通用
     */
    VIP_EXPIRED,
    /**
     * 开屏广告
     */
    OPEN_SCREEN_AD,
}
