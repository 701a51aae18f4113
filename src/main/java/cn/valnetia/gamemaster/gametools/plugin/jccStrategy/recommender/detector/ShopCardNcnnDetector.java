package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.reporter.InitResultReportProcessor;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.IResultProcessor;

import com.brisario.viewcommon.utils.BitmapUtils;
import com.zrtj.recognition.TftTools;

/**
 * 选秀卡牌识别
 */
public class ShopCardNcnnDetector implements IDetector<Bitmap> {

    public static final String TAG = "ShopCardDetector";

    public final TftTools recognition = TftTools.getInstance();

    /**
     * 结果处理器
     */
    @Nullable
    private final IResultProcessor resultProcessor;

    public ShopCardNcnnDetector(@Nullable IResultProcessor resultProcessor) {
        this.resultProcessor = resultProcessor;
    }

    /**
     * Same call shape as chequer recognition, but for the shop-card row.
     */
    @Override
    public void detect(@NonNull Bitmap img) {
        String result = recognition.ShopCardRecognize(BitmapUtils.toRgbBytes(img),
                JccUtils.longSide(), JccUtils.shortSide(), 32);
        JccUtils.logPick("original result" + result);
        InitResultReportProcessor.reportGpuInitResult(recognition.GetInferenceDevice());
        // With no result, the processor gets an empty ShopCards instead of nothing, so every frame
        // produces an update.
        if (result == null || result.isEmpty()) {
            if (resultProcessor != null)
                resultProcessor.process(new ShopCards());
            return;

        }
        // A failed parse is handled the same way as an empty result.
        ShopCards shopCards = ShopCards.deserialize(result);
        JccUtils.logPick("deserialize result:" + shopCards);
        if (shopCards != null) {
            if (resultProcessor != null) {
                resultProcessor.process(shopCards);
            } else
                JccUtils.loge("[PICK] - processor null");
        } else if (resultProcessor != null)
            resultProcessor.process(new ShopCards());

    }

    /**
     * Nothing to load here; NcnnDetector initializes the shared TftTools with the shop-card
     * models.
     */
    @Override
    public void init() {
    }

    @Override
    public void switchInit() {

    }

}
