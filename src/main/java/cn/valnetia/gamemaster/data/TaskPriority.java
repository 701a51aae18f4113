package cn.valnetia.gamemaster.data;

/**
 * 弹窗任务优先级
 */
public enum TaskPriority {
    /**
     * 添加游戏引导
     */
    ADD_GAME_GUIDER,
    /**
     * 加速引导
     */
    ACC_GUIDER,
    /**
     * 注册引导
     */
    REGISTER_GUIDER,
    /**
     * VIP过期
     */
    VIP_EXPIRED,
    /**
     * 开屏广告
     */
    OPEN_SCREEN_AD,
    /**
     * VIP 只剩一天到期
     */
    VIP_ONE_DAY_EXPIRE,
    /**
     * 游戏更新提示条
     */
    GAME_UPDATE_SNACK_BAR,
}
