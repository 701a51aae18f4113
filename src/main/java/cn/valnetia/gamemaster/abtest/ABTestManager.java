/*
 * Decides which A/B scheme this install uses and keeps that choice stable across launches.
 * initialize asks ABTestRequest for the plan's config, and PortalConfigListener hands the result,
 * possibly null, to applyConfig. applyConfig reconciles it with the copy persisted in the
 * ab_test_config file, draws a scheme only when there is no stored choice or the scheme set
 * changed, saves the config and choice, and notifies observers. The static currentConfig and
 * selectedScheme hold the shared state, and a non-empty scheme from AppSettings overrides the
 * stored choice on every read.
 */
package cn.valnetia.gamemaster.abtest;

import android.content.Context;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.StringUtils2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * AB Test 的管理器
 */
public class ABTestManager {

    private static final String LOG_TAG_INIT = "DalvolinInit";
    private static final String LOG_TAG = "ABTest";

    /**
     * "none"，是一个特殊的scheme
     */
    public static final String SCHEME_NONE = "none";

    public static final String EMPTY_PLAN = "";

    public static final String EMPTY_DEFAULT = "";

    public static final String EMPTY_FALLBACK = "";

    private static ABTestConfig currentConfig;
    /**
     * Starts as SCHEME_NONE, so reads made before any config is applied report "none" unless
     * AppSettings overrides it.
     */
    private static String selectedScheme = SCHEME_NONE;

    private ABTestManager() {
    }

    public static void applyConfig(@NonNull Context context,
                                   @NonNull String plan,
                                   @Nullable ABTestConfig config) {
        // A fresh observer is registered on each call; it unregisters every observer once the
        // notification below reaches it.
        ABTestManager.ResetObserver observer = new ABTestManager.ResetObserver();
        ABTestObservable.getInstance().registerObserver(observer);

        SdkLog.logDebug("[%s][%s] - build config of portal/local:%s", LOG_TAG_INIT, LOG_TAG, config);

        // 版本不一致或没有方案时，视为没有配置
        if (config != null && (!plan.equals(config.getVersion()) || config.isEmpty())) {
            config = null;
        }

        // Loading sets currentConfig and selectedScheme from the file as a side effect, and the
        // branches below rely on those values.
        boolean loadOk = loadPersisted(getConfigFile());
        // 本地已有持久化的配置
        if (loadOk) {
            SdkLog.logDebug("[%s][%s] - config of local persistent: %s, selected scheme:[%s]",
                    LOG_TAG_INIT, LOG_TAG, currentConfig, selectedScheme);

            if (config == null) {
                SdkLog.logDebug("[%s][%s] - config of portal/local, not exists", LOG_TAG_INIT, LOG_TAG);
                ABTestObservable.getInstance().notifyObservers();
            } else if (!equalSchemes(currentConfig, config)) {
                currentConfig = config;
                selectedScheme = currentConfig.pickRandomSchemeName();
                savePersisted(getConfigFile());
                ABTestObservable.getInstance().notifyObservers();
                SdkLog.logDebug("[%s][%s] - config of portal/local not equals to local, new config:%s, (selected:'%s')",
                        LOG_TAG_INIT, LOG_TAG, currentConfig, selectedScheme);
            } else {
                // The schemes are the same, so the new config object is adopted but the stored
                // selection is kept, and the user's scheme stays stable.
                currentConfig = config;
                savePersisted(getConfigFile());
                ABTestObservable.getInstance().notifyObservers();
                SdkLog.logDebug("[%s][%s] - config of portal/local equals to local, new config:%s",
                        LOG_TAG_INIT, LOG_TAG, currentConfig);
            }
        } else {
            currentConfig = config;
            if (currentConfig == null) {
                // The default is a single "none" scheme with score 100, so the draw always lands
                // on "none": any pick in 1..100 minus 100 is never positive.
                currentConfig = createDefaultConfig(plan);
                SdkLog.logDebug("[%s][%s] - create default config:%s", LOG_TAG_INIT, LOG_TAG, currentConfig);
            }
            selectedScheme = currentConfig.pickRandomSchemeName();
            savePersisted(getConfigFile());
            ABTestObservable.getInstance().notifyObservers();
            SdkLog.logDebug("[%s][%s] - config saved:%s, decided scheme:[%s]",
                    LOG_TAG_INIT, LOG_TAG, currentConfig, selectedScheme);
        }
    }

    public static void clearPersisted() {
        getConfigFile().delete();
    }

    @NonNull
    static ABTestConfig createDefaultConfig(@NonNull String plan) {
        ABTestConfig config = new ABTestConfig(plan);
        config.addScheme(new ABTestConfig.Scheme(SCHEME_NONE, 100));
        return config;
    }

    @NonNull
    private static FileEntry getConfigFile() {
        return FileEntries.wrap(AppDirectories.getFilesFile("ab_test_config"));
    }

    static ABTestConfig getCurrentConfig() {
        return currentConfig;
    }

    public static String getPlanName() {
        // For example, a selected scheme "b" gives "plan_b".
        return String.format("plan_%s", getSelectedScheme());
    }

    /**
     * 得到选定的 Scheme
     */
    @NonNull
    public static String getSelectedScheme() {
        // A non-empty scheme set in AppSettings wins over the drawn or persisted one, without
        // changing what is saved.
        String settingScheme = AppSettings.getInstance().getAbTest();
        if (!StringUtils2.isEmpty(settingScheme)) {
            return settingScheme;
        }

        return selectedScheme;
    }

    /**
     * 同 {@link #getSelectedScheme}，但如果是 "none"，则返回空字符串
     */
    @NonNull
    public static String getSelectedSchemeOrEmpty() {
        final String scheme = getSelectedScheme();
        return StringUtils2.isEqual(scheme, SCHEME_NONE) ? "" : scheme;
    }

    /** The selected scheme is "a". */
    public static boolean isPlanA() {
        return StringUtils2.isEqual(getSelectedScheme(), "a");
    }

    /** The selected scheme is "b". */
    public static boolean isPlanB() {
        return StringUtils2.isEqual(getSelectedScheme(), "b");
    }

    /** The selected scheme is "c". */
    public static boolean isPlanC() {
        return StringUtils2.isEqual(getSelectedScheme(), "c");
    }

    public static void initialize(@NonNull String plan) {
        SdkLog.logDebug("[%s][%s] - init (%s)", LOG_TAG_INIT, LOG_TAG, plan);
        ABTestRequest.request(plan,
                AppCacheDir.getInstance().getServerAddress(),
                NetworkMonitor.getInstance(),
                new PortalConfigListener(plan));
    }

    /**
     * Compares scheme sets ignoring order and version; two lists of equal size count as equal when
     * each left scheme appears on the right.
     */
    public static boolean equalSchemes(@NonNull ABTestConfig lhs, @NonNull ABTestConfig rhs) {
        List<ABTestConfig.Scheme> lhsList = lhs.getSchemes();
        List<ABTestConfig.Scheme> rhsList = rhs.getSchemes();
        if (lhsList.size() != rhsList.size()) {
            return false;
        }
        for (ABTestConfig.Scheme t : lhsList) {
            if (!rhsList.contains(t)) {
                return false;
            }
        }
        return true;
    }

    private static boolean loadPersisted(@NonNull FileEntry f) {
        Parcel parcel = null;
        try {
            byte[] buffer = f.read();

            parcel = Parcel.obtain();
            parcel.unmarshall(buffer, 0, buffer.length);
            parcel.setDataPosition(0);
            currentConfig = ABTestConfig.CREATOR.createFromParcel(parcel);
            // The selected scheme is read from just after the config's parcel data, matching the
            // order savePersisted writes.
            selectedScheme = parcel.readString();

        } catch (Exception e) {
            // Any failure, including a missing file or a malformed parcel, is logged and treated
            // as no persisted state rather than thrown.
            SdkLog.logInfo("[%s][%s] - %s not exists", LOG_TAG_INIT, LOG_TAG, f.getAbsolutePath());
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }

        return currentConfig != null;
    }

    public static boolean isNone() {
        return "".equals(getSelectedScheme())
                || ABTestManager.SCHEME_NONE.equals(getSelectedScheme());
    }

    public static boolean isBlankScheme() {
        return "".equals(getSelectedScheme());
    }

    public static boolean isBlankPlan() {
        return "".equals(getSelectedScheme());
    }

    public static boolean isBlankSelection() {
        return "".equals(getSelectedScheme());
    }

    private static void savePersisted(@NonNull FileEntry f) {
        OutputStream output = null;
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            // Requires currentConfig to be set; every caller in applyConfig assigns it first.
            currentConfig.writeToParcel(parcel, 0);
            parcel.writeString(selectedScheme);
            byte[] bytes = parcel.marshall();
            output = f.openOutput();
            output.write(bytes);
        } catch (IOException e) {
            SdkLog.logException(e, "[%s][%s] - persistent error", LOG_TAG_INIT, LOG_TAG);
        } finally {
            CommonUtils.closeQuietly(output);
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    public static class PortalConfigListener implements ABTestRequest.ConfigCallback {

        @NonNull
        private final String plan;

        public PortalConfigListener(@NonNull String plan) {
            this.plan = plan;
        }

        @Override
        public void onConfigLoaded(@Nullable ABTestConfig config) {
            // A null config is accepted here: applyConfig then falls back to the persisted or
            // default config.
            ABTestManager.applyConfig(AppMain.getContext(), plan, config);
        }
    }

    public static class ResetObserver implements ABTestObservable.ConfigObserver {

        @Override
        public void onConfigChanged() {
            PortalImageUrls.getInstance().requestConfig();
            SensorsStatistic.registerAbTestWhenReady();
            // Clearing every observer after the first change makes these reactions run once per
            // registration.
            ABTestObservable.getInstance().unregisterAllObservers();
        }
    }
}
