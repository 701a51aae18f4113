/*
 * Decides whether the user must go through face recognition, based on two asynchronous inputs: the
 * sundry config and the located region. After init registers a listener for each input, each
 * callback marks its input ready and calls combineData. combineData decides only once both inputs
 * are ready, and it decides again on every later signal because neither status returns to
 * STATUS_NONE. The answer is false when the real-name auth switch is 0 and true when the region is
 * in the configured province list. Otherwise it is a weighted draw between schemes A and B, which
 * AppSettings stores together with the ratio it was drawn for.
 */
package cn.valnetia.gamemaster.ui.facerecognition;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.abtest.ABTestConfig.Scheme;
import cn.valnetia.gamemaster.bean.portal.sundry.SundryConfig;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.location.RegionLocator;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FaceRecognitionManager {

    private static final String TAG = "DalvolinFaceRecognize";

    /**
     * Lint-only marker that limits status ints to the two constants; source retention leaves
     * nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_NONE, STATUS_READY})
    public @interface RecognitionStatus {
    }

    public static final int STATUS_NONE = -1;
    public static final int STATUS_READY = 1;

    private static final FaceRecognitionManager INSTANCE = new FaceRecognitionManager();

    /**
     * Each status starts at STATUS_NONE, and only its listener callback sets it to STATUS_READY.
     */
    private int configRequestStatus = STATUS_NONE;
    private int locationRequestStatus = STATUS_NONE;

    /**
     * Stays false until combineData reaches a decision, so needsFaceRecognition returns false
     * before both inputs have arrived.
     */
    private boolean needToDoFaceRecognition;


    private static class ConfigChangeListener implements SundryConfigLoader.SundryConfigListener {

        private final FaceRecognitionManager owner;

        public ConfigChangeListener(@NonNull FaceRecognitionManager owner) {
            this.owner = owner;
        }

        @Override
        public void onConfigChanged(boolean downloaded) {
            dispatchConfigDownloaded(this.owner);
        }
    }

    private static class LocationChangeListener implements RegionLocator.RegionObserver {
        private final FaceRecognitionManager owner;

        private LocationChangeListener(@NonNull FaceRecognitionManager owner) {
            this.owner = owner;
        }

        @Override
        public void onRegionChanged() {
            dispatchLocationResult(this.owner);
        }
    }

    private FaceRecognitionManager() {
    }

    static void dispatchConfigDownloaded(FaceRecognitionManager manager) {
        manager.onConfigDownloaded();
    }

    static void dispatchLocationResult(FaceRecognitionManager manager) {
        manager.onLocationResult();
    }

    /**
     * Returns without changing the current answer while either input is still missing.
     */
    private void combineData() {
        DalvolinLog.debug(TAG, String.format("combineData configRequestStatus=%d, locationRequestStatus=%d", configRequestStatus, locationRequestStatus));
        if (configRequestStatus == STATUS_NONE || locationRequestStatus == STATUS_NONE) {
            return;
        }

        // 根据下载下来的配置和地域信息，决策是否走人脸识别流程
        SundryConfig sundryConfig = SundryConfigLoader.getSundryConfig();
        // 配置中心没有配置或者已经配置关闭真实姓名认证
        if (sundryConfig.getRealNameAuthSwitch() == 0) {
            needToDoFaceRecognition = false;
            return;
        }

        ArrayList<Integer> provinceList = sundryConfig.getFaceRecognitionProvince();
        int region = RegionLocator.getRegion();
        // region is boxed to an Integer for contains, so the match compares values, not
        // references.
        if (provinceList.contains(region)) {
            DalvolinLog.debug(TAG, String.format("combineData provinceList contains %d, needToDoFaceRecognition=true", region));
            needToDoFaceRecognition = true;
        } else {
            needToDoFaceRecognition = shouldUseFaceRecognition(sundryConfig.getFaceRecognitionRatio());
            DalvolinLog.debug(TAG, String.format("combineData needToDoFaceRecognition=%b", needToDoFaceRecognition));
        }
    }

    /**
     * 按权重随机选择方案
     * @param ratioNewA 方案A的分数
     * @param ratioOldB 方案B的分数
     * @return 最终选择的方案
     */
    @NonNull
    public static String chooseScheme(int ratioNewA, int ratioOldB) {
        List<Scheme> schemeList = new ArrayList<>(4);
        schemeList.add(new Scheme(FaceRecognitionConstants.SCHEME_A, ratioNewA));
        schemeList.add(new Scheme(FaceRecognitionConstants.SCHEME_B, ratioOldB));

        int maxRandom = 0;
        for (Scheme s : schemeList) {
            maxRandom += s.getScore();
        }

        Random random = new Random();
        // The draw lies between 1 and the total. If both weights are 0, the total is 0 and
        // Random.nextInt throws IllegalArgumentException.
        int value = random.nextInt(maxRandom) + 1;
        DalvolinLog.debug(TAG, String.format("Decide scheme random number=%d", value));

        String schemeName = FaceRecognitionConstants.SCHEME_A;
        for (Scheme s : schemeList) {
            if ((value -= s.getScore()) <= 0) {
                schemeName = s.getName();
                break;
            }
        }
        return schemeName;
    }

    public static FaceRecognitionManager getInstance() {
        return INSTANCE;
    }

    /**
     * 用户是否会采用人脸识别
     * @return true-应该采用人脸识别
     */
    public static boolean isSchemeB(String scheme) {
        return StringUtils2.isEqual(FaceRecognitionConstants.SCHEME_B, scheme);
    }

    private void onConfigDownloaded() {
        SundryConfig config = SundryConfigLoader.getSundryConfig();
        DalvolinLog.debug(TAG, String.format("onConfigDownloaded config=%s", config.getFaceRecognitionRatio()));
        configRequestStatus = STATUS_READY;

        combineData();
    }

    private void onLocationResult() {
        int location = RegionLocator.getRegion();
        DalvolinLog.debug(TAG, String.format("onQueryResult myRegion=%s", location));
        locationRequestStatus = STATUS_READY;
        combineData();
    }

    /**
     * Reuses the stored scheme while the ratio is unchanged, so the same user keeps the same
     * scheme. A changed ratio, or no stored scheme, triggers a new draw and saves both the scheme
     * and the ratio.
     */
    private static String loadOrDecideScheme(int newRatio) {
        AppSettings appSettings = AppSettings.getInstance();
        int oldRatio = appSettings.getRatioForFaceRecognition();
        String schemeName = appSettings.getSelectedSchemeForFaceRecognition();

        if (!StringUtils2.isEmpty(schemeName) && newRatio == oldRatio) {
            return schemeName;
        }

        // The ratio counts parts per 10000 for B. For example, 2500 gives B weight 2500 and A
        // weight 7500, so there is a 25% chance of B.
        schemeName = chooseScheme(10000 - newRatio, newRatio);

        DalvolinLog.debug(TAG, String.format("Decide new scheme for face recognition, scheme=%s", schemeName));
        appSettings.setSelectedSchemeForFaceRecognition(schemeName);
        appSettings.setRatioForFaceRecognition(newRatio);
        return schemeName;
    }

    /**
     * Besides returning true for scheme B, this may write a newly drawn scheme and ratio to
     * AppSettings.
     */
    public static boolean shouldUseFaceRecognition(int recognitionRatio) {
        String schemeName = loadOrDecideScheme(recognitionRatio);
        DalvolinLog.debug(TAG, String.format("Decide scheme for face recognition: %s", schemeName));
        return FaceRecognitionManager.isSchemeB(schemeName);
    }

    public boolean needsFaceRecognition() {
        return needToDoFaceRecognition;
    }

    /**
     * Each call registers another pair of listeners, so calling it twice would run combineData
     * twice for every signal.
     */
    public void init() {
        ConfigChangeListener configChangeListener = new ConfigChangeListener(this);
        SundryConfigLoader.SundryConfigNotifier.getInstance().registerObserver(configChangeListener);

        LocationChangeListener locationChangeListener = new LocationChangeListener(this);
        RegionLocator.addObserver(locationChangeListener);
    }
}
