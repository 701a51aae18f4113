package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.IResultProcessor;

/**
 *探测器工厂
 */
public class DetectorFactory {

    /**
     * 创建探测器对象
     */
    @NonNull
    public static IDetector<Bitmap> create(@Nullable IResultProcessor resultProcessor) {
        // Both detectors use the TftTools singleton. Only NcnnDetector loads models, and it loads
        // the chequer and shop-card sets together.
        return new NcnnDetector(resultProcessor);
    }

    @NonNull
    public static IDetector<Bitmap> createShopCard(@Nullable IResultProcessor resultProcessor) {
        return new ShopCardNcnnDetector(resultProcessor);
    }

}
