/*
 * Refresh hooks that ResultUIFactory invokes on the panel from the main thread.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultui;

public interface IResultUI {

    void refreshRecommend();

    void refreshRecommendByEditHero();

    void refreshLoadingInEditPage();

}
