package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;

/**
 * 绝境长生选英雄CallBack
 */
public interface IHeroEditCallback {

    /**
     * 点击某个英雄时
     *
     * @param result false 表示点击的英雄之前是已经选中了的
     * @param hero 被点击的英雄
     */
    void onHeroClicked(boolean result, JccHero hero);

    /**
     * 点编辑模式时，点击一个自己之前没有选中的英雄，提醒其最多只能选2个英雄
     * @param hero 被点击的英雄
     */
    void onTargetHeroUnselectedInEditing(@NonNull JccHero hero);
}
