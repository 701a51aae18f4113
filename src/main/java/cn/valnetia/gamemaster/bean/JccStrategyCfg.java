package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroPickHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.NcnnDetectorHelper;

import com.google.gson.annotations.SerializedName;

/**
 * 金铲铲游戏攻略配置信息
 *
 */
public class JccStrategyCfg {
    @SerializedName("isEnabled")
    private final boolean isEnabled;
    @SerializedName("title")
    private final String title;
    @SerializedName("description")
    private final String description;
    @SerializedName("tutorialUrl")
    private final String tutorialUrl;
    @SerializedName("clientParams")
    private final ClientParams clientParams;

    public JccStrategyCfg(boolean isEnabled, String title, String description, String tutorialUrl, ClientParams clientParams) {
        this.isEnabled = isEnabled;
        this.title = title;
        this.description = description;
        this.tutorialUrl = tutorialUrl;
        this.clientParams = clientParams;
    }

    public ClientParams getClientParams() {
        return this.clientParams;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTutorialUrl() {
        return this.tutorialUrl;
    }

    /**
     * Copies server params into static fields of other classes. The effect is process-wide, and
     * the last call wins. Nothing happens when clientParams is null.
     */
    public void handleParams() {
        if (this.clientParams != null) {
            // A float of 0 counts as "not sent" and keeps the current static value. Gson leaves a
            // missing key at 0.0F, so a threshold of exactly 0 can never be pushed from the
            // server.
            if (JccStrategyCfg.ClientParams.readConfidence(this.clientParams) != 0.0F) {
                NcnnDetectorHelper.confidence = JccStrategyCfg.ClientParams.readConfidence(this.clientParams);
            }
            if (JccStrategyCfg.ClientParams.readIouConfidence(this.clientParams) != 0.0F) {
                NcnnDetectorHelper.iouConfidence = JccStrategyCfg.ClientParams.readIouConfidence(this.clientParams);
            }
            // This value has no presence check and is always overwritten. A missing or null
            // "useGpu_v2" sets useGpu to false. Any casing of "true", such as "TRUE", enables it.
            NcnnDetectorHelper.useGpu = "true".equalsIgnoreCase(JccStrategyCfg.ClientParams.readUseGpu(this.clientParams));
            // A null string keeps the existing URL, so a missing key does not clear it.
            if (JccStrategyCfg.ClientParams.readHeroIconBaseUrl(this.clientParams) != null)
                JccUtils.heroIconBaseUrl = JccStrategyCfg.ClientParams.readHeroIconBaseUrl(this.clientParams);
            if (JccStrategyCfg.ClientParams.readDataUrl(this.clientParams) != null)
                JccUtils.dataUrl = JccStrategyCfg.ClientParams.readDataUrl(this.clientParams);
            // An interval of 0 is treated as absent, like the floats above.
            if (JccStrategyCfg.ClientParams.readPickScreenshotInterval(this.clientParams) != 0L)
                JccHeroPickHelper.pickScreenshotInterval = JccStrategyCfg.ClientParams.readPickScreenshotInterval(this.clientParams);
        }
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    @NonNull
    public String toString() {
        return "JccStrategyCfg{isEnabled=" + this.isEnabled + ", title=" + this.title + ", description=" + this.description + ", tutorialUrl=" + this.tutorialUrl + ", clientParams=" + this.clientParams + "}";
    }

    public class ClientParams {
        @SerializedName("confidence")
        private final float confidence;
        @SerializedName("iouConfidence")
        private final float iouConfidence;
        @SerializedName("heroIconBaseUrl")
        private final String heroIconBaseUrl;
        @SerializedName("dataUrl")
        private final String dataUrl;
        /**
         * The JSON keys "pick_screenshot_interval" and "useGpu_v2" differ from the field names.
         * Always match the server key.
         */
        @SerializedName("pick_screenshot_interval")
        private final long pickScreenshotInterval;
        @SerializedName("useGpu_v2")
        private final String useGpu;

        public ClientParams(float confidence, float iouConfidence, String heroIconBaseUrl, String dataUrl, long pickScreenshotInterval, String useGpu) {
            this.confidence = confidence;
            this.iouConfidence = iouConfidence;
            this.heroIconBaseUrl = heroIconBaseUrl;
            this.dataUrl = dataUrl;
            this.pickScreenshotInterval = pickScreenshotInterval;
            this.useGpu = useGpu;
        }

        /**
         * Static readers used by handleParams. They return the same values as the instance
         * getters.
         */
        static float readConfidence(JccStrategyCfg.ClientParams params) {
            return params.confidence;
        }

        static String readDataUrl(JccStrategyCfg.ClientParams params) {
            return params.dataUrl;
        }

        static String readHeroIconBaseUrl(JccStrategyCfg.ClientParams params) {
            return params.heroIconBaseUrl;
        }

        static float readIouConfidence(JccStrategyCfg.ClientParams params) {
            return params.iouConfidence;
        }

        static long readPickScreenshotInterval(JccStrategyCfg.ClientParams params) {
            return params.pickScreenshotInterval;
        }

        static String readUseGpu(JccStrategyCfg.ClientParams params) {
            return params.useGpu;
        }

        public float getConfidence() {
            return this.confidence;
        }

        public String getDataUrl() {
            return this.dataUrl;
        }

        public String getHeroIconBaseUrl() {
            return this.heroIconBaseUrl;
        }

        public float getIouConfidence() {
            return this.iouConfidence;
        }

        public long getPickScreenshotInterval() {
            return this.pickScreenshotInterval;
        }

        /**
         * Lists four of the six params. dataUrl and useGpu do not appear in this output.
         */
        @NonNull
        public String toString() {
            return "ClientParams{confidence=" + this.confidence + ", iouConfidence=" + this.iouConfidence + ", heroIconBaseUrl=" + this.heroIconBaseUrl + ", pickScreenshotInterval=" + this.pickScreenshotInterval + "}";
        }
    }

}
