package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroEditHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroPickHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.DetectorFactory;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.IDetector;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.preprocessor.IPreprocessor;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.preprocessor.PreprocessorFactory;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider.IProvider;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider.MediaProjectionService;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider.ProviderFactory;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.IResultProcessor;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.Result;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.ResultProcessorFactory;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultui.IResultUI;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultui.ResultUIFactory;

import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.AppContextProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐器
 */
public class Recommender {

    /**
     * Fields are built in the constructor in dependency order, so each one is assigned once before
     * anything that uses it.
     */
    @NonNull
    private final IProvider<Bitmap> provider;

    @NonNull
    private final IDetector<Bitmap> detector;

    @NonNull
    private final IDetector<Bitmap> detectorShopCard;

    @NonNull
    private final IPreprocessor<Bitmap> preprocessor;

    @NonNull
    private final IResultProcessor resultProcessor;

    @NonNull
    private final IResultProcessor shopCardResultProcessor;

    @NonNull
    private final IResultUI resultUI;

    @NonNull
    private final IResultProcessor editRecommendProcessor;

    @NonNull
    private final Activity activity;

    /**
     * Builds the pipeline from the back end forward. Result processors come first, then the
     * detectors that feed them, then the preprocessor that feeds both detectors, then the provider
     * that feeds the preprocessor.
     */
    public Recommender(@NonNull Activity activity) {
        this.activity = activity;
        // Clears the static pick, edit and result state before the new pipeline can write to it.
        resetData();
        resultUI = ResultUIFactory.create();
        resultProcessor = ResultProcessorFactory.create();
        editRecommendProcessor = ResultProcessorFactory.createEditRecommend();
        shopCardResultProcessor = ResultProcessorFactory.createShopCard();
        detector = DetectorFactory.create(resultProcessor);
        detectorShopCard = DetectorFactory.createShopCard(shopCardResultProcessor);
        preprocessor = PreprocessorFactory.create(detector, detectorShopCard);
        provider = ProviderFactory.create(activity, preprocessor);
    }

    private void resetData() {
        JccHeroPickHelper.reset();
        JccHeroEditHelper.reset();
        Result.reset();
    }

    /**
     * 启动
     */
    public void start() {
        // Detector setup runs on a background thread named "init_detect", so this call returns
        // without waiting for the models to load.
        provider.start();
        ThreadHelper.execute("init_detect", detector::init);
    }

    /**
     * 编辑推荐
     */
    public void startEditRecommend() {
        // A null hero list is passed on as an empty list, so the edit processor never receives
        // null.
        List<JccHero> editHeroes = Result.editHeroes;
        editRecommendProcessor.process(
                editHeroes == null ? new ArrayList<>() : editHeroes);
    }

    /**
     * 启动截图流
     */
    public void startMediaService(int resultCode, @Nullable Intent data, String action) {
        // Without the projection Intent nothing is started; resultCode is ignored in that case.
        if (data == null) {
            return;
        }
        JccUtils.log("start media projection service from:" + action);
        MediaProjectionService.init(resultCode, data);
    }

    /**
     * 开启选秀截图
     */
    public void startPick() {
        MediaProjectionService.startPickScreenShot();
    }


    /**
     * 开启截图
     */
    public void startScreenShot() {
        MediaProjectionService.startScreenShot();
    }

    /**
     * 停止
     */
    public void stop() {
        // Stops the frame provider first, then tears down the projection service.
        provider.stop();
        stopMediaService();
    }

    /**
     * 停止截图流
     */
    public void stopMediaService() {
        // Any error here is logged and not rethrown, so stop() always returns normally.
        try {
            MediaProjectionService.stopMediaProjection();
            Intent service = new Intent(AppContextProvider.getContext(), MediaProjectionService.class);
            AppContextProvider.getContext().stopService(service);
        } catch (Throwable e) {
            JccUtils.loge("", e);
        }
    }

    /**
     * 切换赛季模型
     */
    public void switchSeasonModel() {
        // Reuses the "init_detect" thread name. The detector re-reads the season's model location
        // and reloads.
        ThreadHelper.execute("init_detect", () -> {
            if (detector != null) {
                detector.switchInit();
            }
        });
    }

}
