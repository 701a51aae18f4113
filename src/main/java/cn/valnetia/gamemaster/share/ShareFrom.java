package cn.valnetia.gamemaster.share;

/**
 * Share来源类型
 */
public enum ShareFrom {
    /**
     * 从用户中心进入
     */
    SHARE_FROM_USER_CENTER,
    /**
     * 从报告页进入
     */
    SHARE_FROM_REPORT,
    /**
     * 从邀请
     */
    SHARE_FROM_INVITE,
    /**
     * 从UM分享面板
     */
    SHARE_FROM_UM,
    /**
     * 从H5游戏页进入
     */
    SHARE_FROM_H5_GAME,
}
