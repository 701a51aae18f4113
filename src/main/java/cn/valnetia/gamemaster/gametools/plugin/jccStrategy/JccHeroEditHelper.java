/*
 * Holds two process-wide volatile flags for the hero edit page. reset() clears both.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy;

/**
 * 进入一个英雄后的状态管理类
 */
public class JccHeroEditHelper {
    public static volatile boolean isInHeroEdit = false;
    public static volatile boolean isRecommending = false;

    public static void reset() {
        isInHeroEdit = false;
        isRecommending = false;
    }
}
