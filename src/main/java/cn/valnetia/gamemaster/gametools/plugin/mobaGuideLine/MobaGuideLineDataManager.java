/*
 * Keeps one process-wide list of per-game guide line beans and persists it as a JSON array in a
 * file under the app's external files directory. init fills the list from that file, or from a
 * bundled asset when the file gives nothing. queryForegroundGuideLine looks up the foreground app
 * and reports its bean through GuideLineCallback. saveGuideLine updates the list and rewrites the
 * whole file. guideLines, currentGame and the cached file are shared by every caller of the
 * singleton, and a query before init reports a supported game with no data.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GameGuideLineBean;

import com.alibaba.fastjson.JSON;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.SystemSettingsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 瞄准线工具的数据管理者
 * <p>
 * 持久化，查询，初始化，保存瞄准线数据
 *
 */
public class MobaGuideLineDataManager {

    private static final String TAG = "DalvolinMobaGuideLine";


    /**
     * 存储瞄准线数据的文件名
     */
    private static final String LINE_FILE_NAME = "moba_line.json";

    /**
     * 默认瞄准线数据的文件名
     */
    private static final String DEFAULT_LINE_FILE_NAME = "moba_default_line.json";

    /**
     * 当前查询的游戏包名
     */
    private String currentGame;

    /**
     * 瞄准线数据集合
     */
    private List<GameGuideLineBean> guideLines;

    /**
     * Memoises getLocalFile. While the external files directory is unavailable it stays null, and
     * the lookup is retried on each call.
     */
    private File cachedFile;

    @Nullable
    private File getLocalFile() {
        if (cachedFile != null) {
            return cachedFile;
        }
        File dir = AppMain.getContext().getExternalFilesDir("guide_line");
        return dir == null ? null : (cachedFile = new File(dir, LINE_FILE_NAME));
    }

    /**
     * queryGuideLine reports (null, false) for an unsupported game, (null, true) when no data is
     * loaded or no bean matches, and (bean, true) on a match.
     */
    public interface GuideLineCallback {
        /**
         * 通知结果
         *
         * @param data  游戏瞄准线数据
         * @param isMao 当前游戏是否支持瞄准线
         */
        void onResult(@Nullable GameGuideLineBean data, boolean isMao);
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final MobaGuideLineDataManager INSTANCE = new MobaGuideLineDataManager();

        static MobaGuideLineDataManager get() {
            return INSTANCE;
        }
    }

    public static MobaGuideLineDataManager getInstance() {
        return InstanceHolder.get();
    }

    private void queryGuideLine(GuideLineCallback callback, String foreGround) {
        // Recorded before the support check, so even an unsupported app becomes the current game.
        currentGame = foreGround;
        DalvolinLog.debug(TAG, String.format("get line data of game:%s", foreGround));
        if (!isSupportedGame(foreGround)) {
            // 未支持游戏
            callback.onResult(null, false);
            return;
        }
        if (guideLines == null) {
            callback.onResult(null, true);
            return;
        }
        GameGuideLineBean target = null;
        int size = guideLines.size();
        // The first bean whose package name matches wins.
        for (int i = 0; i < size; i++) {
            GameGuideLineBean bean = guideLines.get(i);
            if (StringUtils2.isEqual(foreGround, bean.getGamePackageName())) {
                target = bean;
                break;
            }
        }
        callback.onResult(target, true);
    }

    /**
     * 从磁盘加载瞄准线数据
     */
    @Nullable
    private List<GameGuideLineBean> loadLocalGuideLines() {
        // Returns null when no directory is available or the read gives no bytes. Malformed JSON
        // yields a partial or empty list instead.
        File file = getLocalFile();
        if (file != null) {
            DalvolinLog.debug(TAG, String.format("loadLocalGuideLineDataFromFile file = %s", file.getAbsoluteFile()));
            byte[] data = FileUtils.readFileBytesSafe(file);
            if (data != null) {
                return parseGuideLines(data);
            }
        } else {
            DalvolinLog.debug(TAG, "loadLocalGuideLineDataFromFile file == null");
        }
        return null;
    }

    /**
     * 将瞄准线数据写入文件
     */
    private void saveLocalGuideLines() {
        File file = getLocalFile();
        if (file != null && guideLines != null) {
            DalvolinLog.debug(TAG, String.format("refreshLocalGuideLineDataToFile file = %s", file.getAbsoluteFile()));
            DalvolinLog.debug(TAG, String.format("refreshLocalGuideLineDataToFile jsonString = %s", JSON.toJSONString(guideLines)));
            // Serialises the whole list, so each save rewrites every game's data.
            FileUtils.writeNewFile(file, JSON.toJSONString(guideLines).getBytes(), false);
        } else {
            DalvolinLog.debug(TAG, "refreshLocalGuideLineDataToFile file == null");
        }
    }

    @NonNull
    private List<GameGuideLineBean> parseGuideLines(@NonNull byte[] data) {
        List<GameGuideLineBean> target = new ArrayList<>();
        try {
            // Each element is turned back into a JSON string and parsed by Gson. On a
            // JSONException the beans parsed so far are returned, which is an empty list if the
            // text is not an array.
            JSONArray array = new JSONArray(new String(data));
            for (int i = 0; i < array.length(); i++) {
                GameGuideLineBean bean = GsonUtils.parseJson(array.getString(i), GameGuideLineBean.class);
                target.add(bean);
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
        return target;
    }

    public void queryForegroundGuideLine(Context context, @NonNull GuideLineCallback callback) {
        // currentGame changes only when the async top-app lookup answers.
        SystemSettingsUtils.asyncGetTopApp(context, foreGround -> queryGuideLine(callback, foreGround));
    }

    public String getCurrentGame() {
        return currentGame;
    }

    public void init() {
        DalvolinLog.debug(TAG, "MobaGuideLineDataManager init");
        guideLines = loadLocalGuideLines();
        // An empty local file also falls back to the asset. If the asset read fails, guideLines
        // stays null or empty, and queries then find no bean.
        if (guideLines == null || guideLines.isEmpty()) {
            byte[] data = null;
            try {
                data = FileUtils.readAssetBytes(AppMain.getContext(), DEFAULT_LINE_FILE_NAME);
            } catch (IOException e) {
                DalvolinLog.error("", "", e);
            }
            if (data == null) {
                DalvolinLog.debug(TAG, "MobaGuideLineDataManager init return 2");
                return;
            }
            guideLines = parseGuideLines(data);
            DalvolinLog.debug(TAG, String.format("MobaGuideLineDataManager init result size = %d", guideLines.size()));
        } else {
            DalvolinLog.debug(TAG, "MobaGuideLineDataManager init return 1");
        }
    }

    public boolean isSupportedGame(String packageName) {
        // The first two names must match exactly; the third is compared ignoring case.
        return StringUtils2.isEqual(packageName, "com.tencent.lolm")
                || StringUtils2.isEqual(packageName, "com.tencent.tmgp.sgame")
                || StringUtils2.equalsIgnoreCaseNonNull(packageName, "com.levelinfinite.sgameGlobal");
    }

    public void saveGuideLine(@Nullable GameGuideLineBean data) {
        DalvolinLog.debug(TAG, String.format("save data:%s", data));
        // Null data and unsupported packages are dropped without touching the file.
        if (data == null) {
            return;
        }
        if (!isSupportedGame(data.getGamePackageName())) {
            return;
        }
        if (guideLines == null || guideLines.isEmpty()) {
            guideLines = new ArrayList<>();
            guideLines.add(data);
            saveLocalGuideLines();
        } else {
            int size = guideLines.size();
            boolean isMainRefresh = false;
            // Example: saving A' into [A, B] gives [A', B], while saving C gives [A, B, C]. The
            // loop does not break, so every entry with the same package is replaced.
            for (int i = 0; i < size; i++) {
                if (StringUtils2.isEqual(guideLines.get(i).getGamePackageName(), data.getGamePackageName())) {
                    guideLines.set(i, data);
                    isMainRefresh = true;
                }
            }
            if (!isMainRefresh) {
                guideLines.add(data);
            }
            saveLocalGuideLines();
        }
    }
}
