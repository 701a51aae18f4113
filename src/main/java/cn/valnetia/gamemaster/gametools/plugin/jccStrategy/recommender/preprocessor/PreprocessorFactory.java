/*
 * Static factory that returns a new NcnnPreProcessor wrapping the given general and shop-card
 * detectors; either one may be null.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.preprocessor;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.IDetector;

public class PreprocessorFactory {

    /**
     * 生成预处理实例
     *
     * @param detector 英雄识别器
     */
    @NonNull
    public static IPreprocessor<Bitmap> create(IDetector<Bitmap> detector,
                                               IDetector<Bitmap> shopCardDetector) {
        return new NcnnPreProcessor(detector, shopCardDetector);
    }
}
