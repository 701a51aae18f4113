/*
 * Sends each screenshot bitmap to one of two detectors, chosen by the static hero-pick flag: the
 * shop-card detector while that flag is set, otherwise the general detector. Both detectors are
 * optional. When the chosen one is null, the frame is logged as an error and dropped, with no
 * fallback to the other detector.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.preprocessor;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroPickHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.IDetector;

public class NcnnPreProcessor implements IPreprocessor<Bitmap> {

    public static final String TAG = "preprocess";
    @Nullable
    private final IDetector<Bitmap> detector;
    @Nullable
    private final IDetector<Bitmap> shopCardDetector;

    public NcnnPreProcessor(@Nullable IDetector<Bitmap> detector,
                            @Nullable IDetector<Bitmap> shopCardDetector) {
        this.detector = detector;
        this.shopCardDetector = shopCardDetector;
    }

    @Override
    public void preprocess(@NonNull Bitmap bitmap) {
        JccUtils.log(String.format("[%s] - origin bitmap size:[%s-%s]", TAG, bitmap.getWidth(), bitmap.getHeight()));
        // The flag is read on every call, so a mode change affects the very next frame. A frame
        // captured just before the switch may still reach the detector for the new mode.
        if(JccHeroPickHelper.isInHeroPick){
            if (this.shopCardDetector != null) {
                shopCardDetector.detect(bitmap);
            } else {
                JccUtils.loge("[PICK] detector is null");
            }
        } else {
            if (this.detector != null) {
                detector.detect(bitmap);
            } else {
                JccUtils.loge("detector is null");
            }
        }
    }
}
