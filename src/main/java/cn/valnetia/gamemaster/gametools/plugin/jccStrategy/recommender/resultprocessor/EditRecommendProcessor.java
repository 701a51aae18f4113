/*
 * Passes a user-edited hero list to the singleton recommender's startFromEdit, which saves it in
 * Result.editHeroes and runs the lineup filter chain on its hero ids.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;

import java.util.List;

/**
 * 从编辑英雄界面开始的英雄阵容推荐
 */
public class EditRecommendProcessor implements IResultProcessor<List<JccHero>> {

    public static final String TAG = "EditRecommendProcessor";

    @Override
    public void process(@NonNull List<JccHero> result) {
        JccRecommendProcessor.getInstance().startFromEdit(result);
    }
}
