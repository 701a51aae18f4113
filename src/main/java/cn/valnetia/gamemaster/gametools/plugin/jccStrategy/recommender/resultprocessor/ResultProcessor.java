/*
 * Stores the recognized pieces in Result.chequers before handing them to the recommender, so they
 * stay available whatever the recommendation outcome is.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.Chequers;

/**
 * 处理图片识别结果
 */
public class ResultProcessor implements IResultProcessor<Chequers> {

    public static final String TAG = "ResultProcessor";

    @Override
    public void process(@NonNull Chequers result) {
        Result.chequers = result;
        JccRecommendProcessor.getInstance().start(result);
    }
}
