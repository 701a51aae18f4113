/*
 * Persists one record per package in AppSettings as a single JSON object whose
 * chineseResDownloadBeans array holds the records, and serves them through a static map keyed by
 * package name. Lookups check the map first and reload the stored JSON on a miss. Each mark method
 * loads stored data only when the map is empty, updates or inserts a record, then writes the whole
 * map back. Each record holds two flags and three timestamps, and its toJson keys equal its
 * SerializedName names, so a saved string parses back through Gson into the same fields. Instances
 * serve only as the Gson parse target for the stored array.
 */
package cn.valnetia.gamemaster.download.chinesization;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AppSettings;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.Logger;
import com.dalvolin.common.utils.GsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏中文化资源管理
 *
 */

public class ChineseResDownloadStore {
    private static final String LOG_TAG = "DalvolinDownload";
    private static final String LOG_PREFIX = "DalvolinCN";

    /**
     * Filled by Gson from the chineseResDownloadBeans array; loadFromConfig treats a null or empty
     * list as having no records.
     */
    @SerializedName("chineseResDownloadBeans") @Nullable
    private final List<ChineseResDownloadBean> beans;

    ChineseResDownloadStore(@Nullable List<ChineseResDownloadBean> beans) {
        this.beans = beans;
    }

    /**
     * One persisted record per package; every field can change except the package name, which is
     * both the map key and the only basis of equality.
     */
    public static class ChineseResDownloadBean {
        @SerializedName("packageName")             private final String packageName;
        @SerializedName("lastRecoverTime")         private long lastRecoverTime;       // 最后一次找回时间
        @SerializedName("lastFinishTime")          private long lastFinishTime;        // 上次下载完成时间
        @SerializedName("resUpdateTime")           private long resUpdateTime;         // 中文资源更新时间
        @SerializedName("launchGameDialogAlreadyShown") private boolean launchGameDialogAlreadyShown;   // 启动游戏对话框是否已出现过
        @SerializedName("alreadyChinese")                private boolean alreadyChinese;     //  是否已中文化
        /**
         * The parameter order differs from the field order: shown flag, Chinese flag, then update,
         * finish and recover times.
         */
        public ChineseResDownloadBean(String packageName, boolean launchGameDialogAlreadyShown,
                                      boolean alreadyChinese, long resUpdateTime, long lastFinishTime, long lastRecoverTime) {
            this.packageName = packageName;
            this.launchGameDialogAlreadyShown = launchGameDialogAlreadyShown;
            this.alreadyChinese = alreadyChinese;
            this.resUpdateTime = resUpdateTime;
            this.lastFinishTime = lastFinishTime;
            this.lastRecoverTime = lastRecoverTime;
        }

        @Nullable
        public static ChineseResDownloadBean fromJson(String json) {
            return GsonUtils.parseJson(json, ChineseResDownloadBean.class);
        }

        public long getLastFinishTime() {
            return lastFinishTime;
        }

        public String getPackageName() {
            return packageName;
        }

        public long getResUpdateTime() {
            return resUpdateTime;
        }

        public boolean isAlreadyChinese() {
            return alreadyChinese;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ChineseResDownloadBean)) {
                return false;
            }
            ChineseResDownloadBean other = (ChineseResDownloadBean) obj;
            // Only the package name counts, so two records with different flags or times are
            // equal, and two null names compare equal.
            return packageName == null ? other.packageName == null : packageName.equals(other.packageName);
        }

        public boolean hasFinishedSinceRecover() {
            // Strictly greater: finish 200 and recover 150 give true, while equal times of 150
            // give false, as do default zeros for both.
            return lastFinishTime > lastRecoverTime;
        }

        public boolean isLaunchGameDialogShown() {
            return this.launchGameDialogAlreadyShown;
        }

        public void setAlreadyChinese(boolean alreadyChinese) {
            this.alreadyChinese = alreadyChinese;
        }

        public void setLastFinishTime(long lastFinishTime) {
            this.lastFinishTime = lastFinishTime;
        }

        public void setLastRecoverTime(long lastRecoverTime) {
            this.lastRecoverTime = lastRecoverTime;
        }

        public void setLaunchGameDialogShown(boolean launchGameDialogAlreadyShown) {
            this.launchGameDialogAlreadyShown = launchGameDialogAlreadyShown;
        }

        public void setResUpdateTime(long resUpdateTime) {
            this.resUpdateTime = resUpdateTime;
        }

        /**
         * The keys mirror the SerializedName values so fromJson can read back what saveToConfig
         * writes; a JSONException is logged and the partly filled object is still returned.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("packageName", this.packageName);
                json.put("launchGameDialogAlreadyShown", this.launchGameDialogAlreadyShown);
                json.put("alreadyChinese", this.alreadyChinese);
                json.put("resUpdateTime", this.resUpdateTime);
                json.put("lastFinishTime", this.lastFinishTime);
                json.put("lastRecoverTime", this.lastRecoverTime);
            } catch (JSONException e) {
                Logger.error("", "", e);
            }
            return json;
        }

        @Override
        public String toString() {
            return "ChineseResDownloadBean{" +
                    "packageName='" + packageName + '\'' +
                    ", launchGameDialogAlreadyShown=" + launchGameDialogAlreadyShown +
                    ", alreadyChinese=" + alreadyChinese +
                    ", resUpdateTime=" + resUpdateTime +
                    ", lastFinishTime=" + lastFinishTime +
                    ", lastRecoverTime=" + lastRecoverTime +
                    '}';
        }
    }

    @NonNull
    private static final Map<String, ChineseResDownloadBean> beanCache = new HashMap<>();

    @Nullable
    public static ChineseResDownloadStore fromJson(String json) {
        return GsonUtils.parseJson(json, ChineseResDownloadStore.class);
    }

    @Nullable
    public static ChineseResDownloadBean getBean(@Nullable String packageName) {
        // A null name is a valid HashMap key, so it only hits a record stored with a null package
        // name.
        ChineseResDownloadBean result = beanCache.get(packageName);
        if (result != null) {
            return result;
        }
        // On a miss the stored JSON is reloaded and the map queried again; a package absent from
        // storage still gives null.
        loadFromConfig();
        return beanCache.get(packageName);
    }

    private static void loadFromConfig() {
        String jsonString = AppSettings.getInstance().getChineseResDownloadData();
        ChineseResDownloadStore model = fromJson(jsonString);
        // When the stored string yields no model, the cache is left as it is.
        if (model == null) {
            Logger.debug(LOG_TAG, String.format("[%s] - ChineseGameResDownloadVerCode getFromConfigManager null", LOG_PREFIX));
            return;
        }
        List<ChineseResDownloadBean> beanList = model.getBeans();
        Logger.debug(LOG_TAG, String.format("[%s] - GameResUpdateModesVerCode getFromConfigManager:%s", LOG_PREFIX, beanCache));
        if (beanList != null && !beanList.isEmpty()) {
            for (ChineseResDownloadBean item : beanList) {
                if (item == null) {
                    continue;
                }
                // put overwrites, so a reload replaces records already cached with freshly parsed
                // objects; null array entries are skipped.
                beanCache.put(item.getPackageName(), item);
            }
        }
    }

    public static boolean isLaunchGameDialogShown(@Nullable String packageName) {
        // Same cache-then-reload lookup as getBean, but a missing record counts as not shown.
        ChineseResDownloadBean bean = beanCache.get(packageName);
        if (bean != null) {
            return bean.isLaunchGameDialogShown();
        }
        loadFromConfig();
        bean = beanCache.get(packageName);
        return bean != null && bean.isLaunchGameDialogShown();
    }

    public static void markChineseFinished(String packageName, long resUpdateTime, long finishTime) {
        // The load must come first because saveToConfig rewrites the whole stored array from the
        // cache, and saving from an empty cache would drop every stored record except the one
        // added here.
        if (beanCache.isEmpty()) {
            loadFromConfig();
        }
        ChineseResDownloadBean gameBean = beanCache.get(packageName);
        if (gameBean != null) {
            gameBean.setAlreadyChinese(true);
            gameBean.setResUpdateTime(resUpdateTime);
            gameBean.setLastFinishTime(finishTime);
        } else {
            // A new record gets both flags true and a recover time of 0, so
            // hasFinishedSinceRecover is true for any positive finish time.
            beanCache.put(packageName, new ChineseResDownloadBean(packageName, true, true, resUpdateTime, finishTime, 0L));
        }
        saveToConfig();
    }

    public static void markRecoverTime(String packageName, long recoverTime) {
        if (beanCache.isEmpty()) {
            loadFromConfig();
        }
        ChineseResDownloadBean bean = beanCache.get(packageName);
        // Unlike the other mark methods, a missing record is not created here, yet the cache is
        // still saved.
        if (bean != null) {
            bean.setLastRecoverTime(recoverTime);
        }
        saveToConfig();
    }

    public static void markLaunchDialogShown(String packageName) {
        if (beanCache.isEmpty()) {
            loadFromConfig();
        }
        ChineseResDownloadBean gameBean = beanCache.get(packageName);
        if (gameBean != null) {
            gameBean.setLaunchGameDialogShown(true);
        } else {
            // A new record starts with only the shown flag set and all three times at 0.
            beanCache.put(packageName, new ChineseResDownloadBean(packageName, true, false, 0L, 0L, 0L));
        }
        saveToConfig();
    }

    private static void saveToConfig() {
        // The array follows HashMap iteration order, so saved order does not match insertion
        // order.
        Iterator<ChineseResDownloadBean> iterator = beanCache.values().iterator();
        JSONArray jsonArray = new JSONArray();
        while (iterator.hasNext()) {
            jsonArray.put(iterator.next().toJson());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // This key must match the SerializedName of beans for fromJson to find the array on
            // the next load.
            jsonObject.put("chineseResDownloadBeans", jsonArray);
        } catch (JSONException e) {
            Logger.error("", "", e);
        }

        Logger.debug(LOG_TAG, String.format("[%s] - ChineseGameResDownloadVerCode game resource download save:%s", LOG_PREFIX, jsonObject));
        // The serialized cache replaces the previously stored string in full.
        AppSettings.getInstance().setChineseResDownloadData(jsonObject.toString());
    }

    @Nullable
    public List<ChineseResDownloadBean> getBeans() {
        return beans;
    }
}
