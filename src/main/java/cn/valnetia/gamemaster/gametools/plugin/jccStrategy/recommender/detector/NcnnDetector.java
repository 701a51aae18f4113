package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector;

import android.graphics.Bitmap;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.reporter.InitResultReportProcessor;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.IResultProcessor;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.Result;

import com.brisario.viewcommon.utils.BitmapUtils;
import com.dalvolin.common.io.AppDirectories;
import com.zrtj.recognition.TftTools;

import java.io.File;

/**
 * Ncnn探测器
 */
public class NcnnDetector implements IDetector<Bitmap> {

    /**
     * Tag used as the log prefix.
     */
    public static final String TAG = "NcnnDetector";

    public static final int INIT_PATH_ENCRYPT = 1;

    public static final int INIT_ASSETS = 2;

    /**
     * Set at construction and again in switchInit, so a season change is picked up on the next
     * switchInit.
     */
    private int initType;

    @IntDef({
            INIT_PATH_ENCRYPT,
            INIT_ASSETS
    })
    @interface InitType {

    }

    /**
     * Shared singleton. ShopCardNcnnDetector calls the same instance, so this class's init also
     * serves shop-card recognition.
     */
    public final TftTools recognition = TftTools.getInstance();

    /**
     * 结果处理器
     */
    @Nullable
    private final IResultProcessor resultProcessor;

    public NcnnDetector(@Nullable IResultProcessor resultProcessor) {
        this.resultProcessor = resultProcessor;
        initType = NcnnDetectorHelper.getInitType();
        JccUtils.log(String.format("[%s] - module load type:%s, thresh hold:%s, nms thresh hold:%s",
                TAG, initType, NcnnDetectorHelper.confidence, NcnnDetectorHelper.iouConfidence));
    }

    @Override
    public void detect(@NonNull Bitmap img) {
        // Sends the bitmap's RGB bytes with the long and short screen sides as dimensions.
        String result = recognition.ChequerRecognize(BitmapUtils.toRgbBytes(img),
                JccUtils.longSide(), JccUtils.shortSide(), 32);
        JccUtils.log(String.format("[%s] - original result:%s", TAG, result));
        // Reports the inference device on every frame, not just once after init.
        InitResultReportProcessor.reportGpuInitResult(recognition.GetInferenceDevice());
        // No result clears the last chequers, so stale heroes are not kept.
        if (result == null || result.isEmpty()) {
            Result.chequers = null;
            return;

        }
        Chequers chequers = Chequers.deserialize(result);
        JccUtils.log(String.format("deserialize result:%s", chequers));
        // A parse failure or a missing processor also clears Result.chequers. Only a parsed result
        // reaches the processor.
        if (chequers != null) {
            if (resultProcessor != null) {
                resultProcessor.process(chequers);
            } else {
                Result.chequers = null;
                JccUtils.loge(String.format("[%s] - processor null", TAG));
            }
        } else
            Result.chequers = null;

    }

    @Override
    public void switchInit() {
        initType = NcnnDetectorHelper.getInitType();
        init();
    }

    @Override
    public void init() {
        JccUtils.log(String.format("[%s] - init type is %s", TAG, initType));
        // Any value other than the two InitType constants loads nothing.
        switch (initType) {
            case INIT_PATH_ENCRYPT:
                initPathDecrypt();
                break;
            case INIT_ASSETS:
                initFromAssets();
                break;
        }
    }

    /**
     * 使用本地加密模型进行初始化
     */
    private void initPathDecrypt() {
        // Array order is chequer param, model and id names, then the same three for the shop card.
        String[] paths = NcnnDetectorHelper.getDecryptModelPath();
        // When any of the six files is missing, the helper returns bare file names. A bare
        // PARAM_NAME in slot 0 marks that fallback, so init falls back to assets.
        if (NcnnDetectorHelper.PARAM_NAME.equals(paths[0])) {
            JccUtils.log(String.format("[%s] - Ncnn model init no decrypt file, init from assets", TAG));
            initFromAssets();
        } else {
            boolean res = recognition.initialize(paths[0], paths[1], paths[2], paths[3], paths[4], paths[5],
                    recognition.getDetectConfig(NcnnDetectorHelper.iouConfidence, NcnnDetectorHelper.confidence),
                    NcnnDetectorHelper.useGpu);
            JccUtils.log(String.format("[%s] - Ncnn decrypt model init result:%s, param:%s, model:%s, " +
                            "idPath:%s, paramShopCard:%s, modelShopCard:%s, idPathShopCard:%s, use gpu:%s",
                    TAG, res, paths[0], paths[1], paths[2], paths[3], paths[4], paths[5],
                    NcnnDetectorHelper.useGpu));
        }
    }

    /**
     * 使用assets中的模型进行初始化
     */
    private void initFromAssets() {
        try {
            File params = AppDirectories.getModelCacheFile(NcnnDetectorHelper.PARAM_NAME);
            File bin = AppDirectories.getModelCacheFile(NcnnDetectorHelper.MODEL_NAME);
            File idNames = AppDirectories.getModelCacheFile(NcnnDetectorHelper.ID_NAME);
            File paramsShopCard = AppDirectories.getModelCacheFile(NcnnDetectorHelper.PARAM_NAME_SHOP_CARD);
            File binShopCard = AppDirectories.getModelCacheFile(NcnnDetectorHelper.MODEL_NAME_SHOP_CARD);
            File idNamesShopCard = AppDirectories.getModelCacheFile(NcnnDetectorHelper.ID_NAME_SHOP_CARD);

            // Cached copies are deleted first, so a model left from an earlier season cannot stay
            // in place.
            params.delete();
            bin.delete();
            idNames.delete();
            paramsShopCard.delete();
            binShopCard.delete();
            idNamesShopCard.delete();

            // Copies from assets/jcc/<season>/ into the model cache. A path is null only when the
            // asset could not be opened.
            String paramPath = NcnnDetectorHelper.copyParamFilesToAppModuleCache(NcnnDetectorHelper.PARAM_NAME,
                    NcnnDetectorHelper.PARAM_NAME);
            String modelPath = NcnnDetectorHelper.copyParamFilesToAppModuleCache(NcnnDetectorHelper.MODEL_NAME,
                    NcnnDetectorHelper.MODEL_NAME);
            String idNamePath = NcnnDetectorHelper.copyParamFilesToAppModuleCache(NcnnDetectorHelper.ID_NAME,
                    NcnnDetectorHelper.ID_NAME);
            String paramShopCardPath = NcnnDetectorHelper.copyParamFilesToAppModuleCache(NcnnDetectorHelper.PARAM_NAME_SHOP_CARD,
                    NcnnDetectorHelper.PARAM_NAME_SHOP_CARD);
            String modeShopCardPath = NcnnDetectorHelper.copyParamFilesToAppModuleCache(NcnnDetectorHelper.MODEL_NAME_SHOP_CARD,
                    NcnnDetectorHelper.MODEL_NAME_SHOP_CARD);
            String idNameShopCardPath = NcnnDetectorHelper.copyParamFilesToAppModuleCache(NcnnDetectorHelper.ID_NAME_SHOP_CARD,
                    NcnnDetectorHelper.ID_NAME_SHOP_CARD);
            boolean res = recognition.initialize(paramPath, modelPath, idNamePath, paramShopCardPath, modeShopCardPath,
                    idNameShopCardPath, recognition.getDetectConfig(NcnnDetectorHelper.iouConfidence,
                            NcnnDetectorHelper.confidence), NcnnDetectorHelper.useGpu);
            JccUtils.log(String.format("[%s] - model init assets result:%s, " +
                            "%s, %s, %s, %s, %s, %s, use gpu:%s",
                    TAG, res, paramPath, modelPath, idNamePath, paramShopCardPath, modeShopCardPath, idNameShopCardPath,
                    NcnnDetectorHelper.useGpu));
        } catch (Throwable e) {
            JccUtils.loge("model init assets error", e);
        }
    }

}
