/*
 * Collects per-sample latency figures while games are accelerated and stores per-game effect
 * records as text files, one per day, under a report directory. startMonitoring starts a looper
 * thread, which first folds leftover .tmp files into their day files, and a background task that
 * asks DalvolinVpnClient for a delay probe every four seconds. startQuery tracks a game, stores
 * placeholder records in the day's .tmp file and registers delayObserver with DelayObserverHub.
 * Each delay string the observer receives joins a 60-sample window; every full window is averaged,
 * kept if it is the best so far, and merged into .tmp as records for all accelerating games.
 * stopSingleQuery and stopQuery move records from .tmp into day files on the looper thread, and
 * finishQuery may keep the best window as pendingEffect. Records are comma-separated key=value
 * fields ended by ";;", read back by parseEffect, summarizeEffects and loadWeekHistory.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.EffectSwitch;
import com.dalvolin.common.utils.StringUtils2;

import delay.DelayObserverHub;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance. startMonitoring must run first: startQuery and stopQuery
 * return at once while started is false, and the stop paths post work to the handler that
 * startMonitoring creates. delayObserver fills the delay window (afterDelays, accelPercents),
 * which is emptied after every 60 samples or by resetState.
 */
public class AccelEffectManager {

    /*
     * LagCount ：卡顿次数
     * PacketLossRate：丢包率
     *
     * accTime      // 加速总时间毫秒
     * AvgTimeDelay // 平均延时
     *
     * afterDelayArray  //加速后60个点的数据
     * beforDelayArray  //加速前60个点的数据
     * avgDelayInterval //平均延时区间
     *
     * 三种加速模式：标准：ACCEL_MODE_ORDINARY 稳定：ACCEL_MODE_STABLE 竞技：ACCEL_MODE_ATHLETICS
     */

    private static volatile AccelEffectManager instance;

    public static final String LOG_TAG = "DalvolinData";
    /**
     * Every 10th sample the observer refreshes avgDelay, so a 60-sample window does it six times,
     * at sizes 10, 20, up to 60.
     */
    public static final int BATCH_SIZE = 10;//10个为一组

    /**
     * Subdirectory of the app files directory holding one record file per day, named by
     * formatDateKey, plus a same-named .tmp file that collects records while games are
     * accelerating.
     */
    private static final String REPORT_DIR_NAME = "acc_effect_report_new";

    public static final String CLASS_TAG = "AccelerateEffectManager";

    /*
     * 为了计算平均延时，需要按数组来存储
     */
    public static final int MAX_ENTRIES = 60;

    /**
     * 2 × 60 × 1000 = 120000 ms; finishQuery builds a pendingEffect only for a session that has
     * lasted longer than this.
     */
    public static final int MIN_ACCEL_DURATION_MS = 2 * 60 * 1000;

    // 加速后延时数据
    private final ArrayList<String> afterDelays = new ArrayList<>(MAX_ENTRIES);
    // 根据加速百分比折算出的延时数据
    private final ArrayList<String> accelPercents = new ArrayList<>(MAX_ENTRIES);

    // 是否正在轮询
    private boolean started;
    // 当前正在加速的游戏及其开始加速的时间
    private final ArrayMap<AccelGameInfo, Long> activeApps = new ArrayMap<>(2);
    // 游戏加速总时长
    private long totalAccelTime = 0;
    // 上次计算加速总时长的时间戳
    private long lastTickTime = 0;
    private Context context;
    /**
     * Handler on the query_AccelerateEffect thread. Stale .tmp cleanup and the file moves of
     * stopQuery and stopSingleQuery run here one after another.
     */
    private Handler handler;

    // 存放最近收集到的延时数据（最多三条）。
    private final ArrayDeque<String> recentEvents = new ArrayDeque<>();
    /**
     * Receives raw delay strings from DelayObserverHub while registered. parseDelayPair turns each
     * one into the measured delay and a derived delay, both are appended to the window, and every
     * 60 samples the window becomes stored records.
     */
    private final DelayObserverHub.DelayListener delayObserver = ef -> {
        String[] fs = parseDelayPair(ef);
        if (fs == null || fs.length != 2) {
            return;
        }
        // parseDelayPair returns [no_network, null] for a zero or negative delay. Both slots
        // become "0" so the sample still counts toward the 60-sample window instead of leaving a
        // null in accelPercents.
        if (NO_NETWORK.equals(fs[0])) {
            fs[0] = "0";
            fs[1] = "0";
        }

        // Feeds the short queue read through pollRecentEvent for every parsed sample, whatever the
        // window's state.
        recordDelays(fs[0], fs[1]);
        afterDelays.add(fs[0]);
        accelPercents.add(fs[1]);
        if(afterDelays.size() % BATCH_SIZE == 0 && activeApps.size() > 0){
            AccelerationResult item ;
            // Takes the game at the last index of activeApps. ArrayMap orders keys by hash code,
            // so this is not necessarily the game that started last.
            AccelGameInfo app = activeApps.keyAt(activeApps.size() - 1);
            if(null != app) {
                // The VPN's live effect text for that game is parsed. parseEffect yields null for
                // any malformed field, and avgDelay then keeps its previous value.
                item = parseEffect(DalvolinVpnClient.queryAccelEffect(AccelController.stripSpaceAccelSuffix(app.getPackageName())));
            }else {
                item = null;
            }
            if (null !=item ){
                // getAvgDelay returns this formatted PacketLossRate value; see formatPercent for
                // the one-decimal format and the random fallback.
                avgDelay=formatPercent(item.getPacketLossRate());
            }
        }

        // A full 60-sample window closes here. Elapsed time is added to totalAccelTime, the
        // average gap is computed, the best window is kept as a snapshot, records for every
        // accelerating game are merged into .tmp, and the window is emptied.
        if (afterDelays.size() >= MAX_ENTRIES) {
            tickElapsed();
            String ourAvgDelay = calcAvgDelay();
            snapshotIfNeeded(ourAvgDelay);
            // Set after snapshotIfNeeded. It must come before buildAllEffects, because
            // formatEffectLine writes the delay arrays only when this value is non-empty.
            lastAvgDelay = ourAvgDelay;

            // Queries the VPN for each game and stamps every record with the same joined arrays,
            // lastAvgDelay and totalAccelTime. saveFetchedEffects ignores a null or empty result.
            String unsaved = buildAllEffects(false);
            saveFetchedEffects(unsaved);

            // Clearing must follow buildAllEffects, which reads the lists through joinList; the
            // next sample starts a new 60-point window.
            clearAllDelayLists();
        }
    };
    /**
     * Sentinel that parseDelayPair puts in result[0] for a non-positive delay.
     */
    public static final String NO_NETWORK = "no_network";
    /**
     * Average of the last completed window as calcAvgDelay formats it, such as "50.00". It is null
     * before the first window and after resetState, which keeps the delay arrays out of records
     * built then.
     */
    private String lastAvgDelay;

    /**
     * finishQuery passes this as avgDelayInterval so that formatEffectLine includes the snapshot
     * arrays in the pending record.
     */
    private static final String FLAG_ONE = "1";

    /**
     * Return code of the placeholder records written by startQuery. mergeEffects never lets such a
     * record replace a stored one with a different code, and summarizeEffects skips them.
     */
    public static final int RETURN_CODE_FIXED = 12188;

    /**
     * Same text that buildSingleEffect writes literally for placeholder records.
     */
    public static final String FIXED_RETURN_CODE_TEXT = "ReturnCode=12188";

    // 模拟数据的点数
     public static final int MOCK_COUNT = 30;

    /**
     * 三种加速模式获取的延时加成。
     *
     */
    public static String getAccelModeLabel(int AccelModeIndex) {
        // Returns a random integer as text from a band per mode: 70 to 78 for ACCEL_MODE_ORDINARY,
        // 82 to 90 for ACCEL_MODE_STABLE and 90 to 96 for ACCEL_MODE_ATHLETICS, with the ends as
        // UiUtils.randomInt treats them. Any other index returns null.
        String AccelIndices = null;
        if (AccelModeIndex == Constants.AccelMode.ACCEL_MODE_ORDINARY.ordinal()) {
            AccelIndices = "" + UiUtils.randomInt(27 + 43, 27 + 51);
        } else if (AccelModeIndex == Constants.AccelMode.ACCEL_MODE_STABLE.ordinal()) {
            AccelIndices = "" + UiUtils.randomInt(55 + 27, 55 + 35);
        } else if (AccelModeIndex == Constants.AccelMode.ACCEL_MODE_ATHLETICS.ordinal()) {
            AccelIndices = "" + UiUtils.randomInt(60 + 30, 60 + 36);
        }

        return AccelIndices;
    }

    /**
     * 生成一个mock的效果数据。
     *
     * @return 随机生成的效果数据
     */
    public static RankedItem createMockEffect() {
        // Builds 30 random pairs: a value from randomInt(30, 60) and a delay from randomInt(60,
        // 200). The first list goes in the argument slot where summarizeEffects puts the parsed
        // afterDelayArray and the delay list where it puts beforDelayArray. Name, icon, time, loss
        // and lag are empty or zero.
        ArrayList<Integer> listAfter = new ArrayList<>();
        ArrayList<Integer> listAccelPercentvalue = new ArrayList<>();
        int i = 0;
        for (; i < MOCK_COUNT; i++) {
            int afterDelay = UiUtils.randomInt(60, 200);

            //百分率整数
            int accelValueInt = UiUtils.randomInt(30, 60);

            listAfter.add(afterDelay);
            listAccelPercentvalue.add(accelValueInt);
        }

        return new RankedItem("", "", 0, listAccelPercentvalue, listAfter, 0, 0);
    }

    /**
     * 把所有正在加速的游戏效果数据拼接成一个字符串
     *
     * @param buildFixed 是否使用固定返回值
     * @return 内容格式为（参阅 {@link #buildSingleEffect(AccelGameInfo, boolean, String, String, String, long)} ）
     */
    private String buildAllEffects(final boolean buildFixed) {
        // Walks the games that AccelController reports, not activeApps. Each non-empty record is
        // followed by ";;", so two games give "rec1;;rec2;;". No games gives null, and games whose
        // records are all empty give an empty string.
        List<AccelGameInfo> result = AccelController.getAllAccelGames();
        if (!result.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (AccelGameInfo game : result) {
                String resultItem = buildSingleEffect(game, buildFixed, joinList(afterDelays), joinList(accelPercents), lastAvgDelay, totalAccelTime);
                if (!TextUtils.isEmpty(resultItem)) {
                    sb.append(resultItem).append(";;");
                }
            }

            String event = sb.toString();
            DalvolinLog.debug(LOG_TAG, String.format("getAllAccEffect result: %s", event));
            return event;
        }
        return null;
    }

    /**
     * 获取用于存放加速效果的文件名称（按天生成）。
     *
     * @param shouldTmp 是否获取tmp后缀的文件
     * @return shouldTmp ? 形如：2018_05_13.tmp ： 形如：2018_05_13
     */
    private File getReportFile(boolean shouldTmp) {
        // Uses the current time, so records written after local midnight go to the next day's
        // file. A null or empty key yields null, and every writer then does nothing.
        long millis = System.currentTimeMillis();
        String key = formatDateKey(millis);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return new File(getReportDir(), key + (shouldTmp ? TMP_SUFFIX : ""));
    }

    /**
     * 把毫秒时间戳格式化成文件名称类似的形式
     *
     * @param millis 毫秒时间戳
     * @return 形如：2018_05_13
     */
    public static String formatDateKey(long millis) {
        return formatDate(millis, "yyyy_MM_dd");
    }

    public static String formatDate(long millis, String pattern) {
        // Each call builds a new SimpleDateFormat in the default locale and time zone, so
        // concurrent callers never share a formatter instance.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(millis));
    }

    private static final String TMP_SUFFIX = ".tmp";

    private File getReportDir() {
        return AppDirectories.getFilesFile(REPORT_DIR_NAME);
    }

    public static AccelEffectManager getInstance() {
        // Double-checked locking. instance is volatile, so a thread that sees it non-null also
        // sees the fully built object.
        if (instance == null) {
            synchronized (AccelEffectManager.class) {
                if (instance == null) {
                    instance = new AccelEffectManager();
                }
            }
        }
        return instance;
    }

    private AccelEffectManager() {

    }

    /**
     * @param buildFixed 加速开始阶段还是结束阶段，true表示开始阶段，reportCode为{@link #RETURN_CODE_FIXED}
     *
     */
    private String buildSingleEffect(@Nullable AccelGameInfo game
            , boolean buildFixed, String afterDelayArray, String beforeDelayArray, String avgDelayInterval, long accTime) {
        // A null game or an empty package name yields null, which buildAllEffects skips.
        if (game == null || TextUtils.isEmpty(game.getPackageName())){
            return null;
        }
        // The stripped package name is both the VPN query key and the Packagename field.
        String base = AccelController.stripSpaceAccelSuffix(game.getPackageName());
        String text;
        // Placeholder mode queries nothing; the text is just the fixed return code and the
        // package, such as "ReturnCode=12188,Packagename=com.example.game".
        if (buildFixed) {
            text = "ReturnCode=12188" + "," + "Packagename=" + base;
        } else {
            // Live mode takes whatever effect text the VPN reports for this package; an empty
            // answer makes formatEffectLine return null.
            text = DalvolinVpnClient.queryAccelEffect(base);
            DalvolinLog.info(LOG_TAG, String.format("VpnUtils real accel effect = %s", text));
        }

        // The mode is AccelModeManager's current setting, so every game in one call gets the same
        // AccMode.
        int accMode = AccelModeManager.getInstance().getCurrentMode().ordinal();
        String result = formatEffectLine(text, base, game.getAppLabel(), game.getServerName(), accMode, game.getIconUrl(), afterDelayArray, beforeDelayArray, avgDelayInterval, accTime);
        DalvolinLog.debug(LOG_TAG, String.format("getSingleAccEffect result: %s", result));
        return result;
    }

    /**
     * Queues "after,derived" at once and, through scheduleFixedDelay, a slightly scaled copy two
     * seconds later, so pollRecentEvent sees two entries per sample.
     */
    private void recordDelays(String before, String accel) {
        pushRecentEvent(String.format("%s,%s", before, accel));
        scheduleFixedDelay(before, accel);
    }

    private void scheduleFixedDelay(String before, String accel) {
        if (StringUtils2.isEmpty(before) || StringUtils2.isEmpty(accel)) {
            return;
        }
        // Both values are scaled by n/100 with integer division; with n = 101, "120" and "200"
        // become 121 and 202. Non-numeric text is logged and no second entry is queued.
        int n = UiUtils.randomInt(98, 102);
        int beforeInt, accelInt;
        try {
            beforeInt = Integer.parseInt(before) * n / 100;
            accelInt = Integer.parseInt(accel) * n / 100;
        } catch (NumberFormatException | OutOfMemoryError e) {
            DalvolinLog.error(LOG_TAG, String.format("[%s] - add fixed data delay error", CLASS_TAG), e);
            return;
        }
        // The copy goes to the main-thread handler with a 2000 ms delay and is then queued like
        // any other event.
        MainThreadHandler.getInstance().postDelayed(() -> recordFixedDelay(beforeInt, accelInt), 2000);
    }

    private void recordFixedDelay(int before, int accel) {
        pushRecentEvent(String.format("%s,%s", before, accel));
    }

    private void pushRecentEvent(@NonNull String event) {
        synchronized (recentEvents) {
            // Caps the queue at three: when it already holds three, the oldest is dropped before
            // the new one is added. The lock is shared with pollRecentEvent.
            if (recentEvents.size() > 2) {
                recentEvents.removeFirst();
            }
            recentEvents.addLast(event);
        }
    }

    private static final String FIELD_ACCEL_MODE = "AccMode";
    private static final String FIELD_SERVER_NAME = "serverName";
    private static final String FIELD_SPACE_PACKAGENAME = "Packagename";

    private String formatEffectLine(String text
            , String key, String appLabel, String serverName, int accMode, String iconUrl, String afterDelayArray,
                                    String beforeDelayArray, String avgDelayInterval, long accTime) {
        // Missing effect text or label yields null. The output looks like
        // appLabel=Game,Packagename=pkg,serverName=S,AccMode=1,<effect
        // text>,IconUrl=u,afterDelayArray=80|90|,beforDelayArray=120|130|,avgDelayInterval=50.00,accTime=240000.
        // parseEffect splits it on ',' and '=', so a value holding either character makes the
        // whole record unreadable.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(appLabel)) {
            return null;
        }

        StringBuilder buf = new StringBuilder();
        buf.append("appLabel")
                .append("=")
                .append(appLabel);

        // Packagename and serverName are each left out when empty; appLabel and AccMode are always
        // written.
        if (!TextUtils.isEmpty(key)) {
            buf.append(",")
                    .append(FIELD_SPACE_PACKAGENAME)
                    .append("=")
                    .append(key);
        }

        if (!TextUtils.isEmpty(serverName)) {
            buf.append(",")
                    .append(FIELD_SERVER_NAME)
                    .append("=")
                    .append(serverName);
        }

        buf.append(",")
                .append(FIELD_ACCEL_MODE)
                .append("=")
                .append(accMode)
                .append(",")
                .append(text);

        if (!TextUtils.isEmpty(iconUrl)) {
            buf.append(",")
                    .append("IconUrl")
                    .append("=")
                    .append(iconUrl);
        }

        // The three array fields appear only together and only when avgDelayInterval is non-empty;
        // callers pass null for it to leave them out.
        if (!TextUtils.isEmpty(avgDelayInterval)) {
            buf.append(",")
                    .append("afterDelayArray")
                    .append("=")
                    .append(afterDelayArray)
                    .append(",")
                    .append("beforDelayArray")
                    .append("=")
                    .append(beforeDelayArray)
                    .append(",")
                    .append("avgDelayInterval")
                    .append("=")
                    .append(avgDelayInterval);
        }

        // accTime is left out when it is zero, and parseEffect then reads it as 0.
        if (accTime > 0) {
            buf.append(",")
                    .append("accTime")
                    .append("=")
                    .append(accTime);
        }
        return buf.toString();
    }

    /**
     * Every element is followed by '|', so ["80", "95"] gives "80|95|"; an empty list gives an
     * empty string.
     */
    private String joinList(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String item : list) {
            sb.append(item).append("|");
        }
        return sb.toString();
    }

    public static ArrayList<Integer> parseIntList(String s, int counts) {
        // Reads at most counts values. String.split drops the trailing empty piece that joinList
        // leaves, so "80|x|" with counts 60 gives [80, 0], a non-number becoming 0.
        if (s == null) {
            return null;
        }
        ArrayList<Integer> result = new ArrayList<>(counts);
        String[] items = s.split("\\|");
        if (items.length < counts) {
            counts = items.length;
        }
        for (int i = 0; i < counts; i++) {
            result.add(UiUtils.parseIntOrDefault(items[i], 0));
        }
        return result;
    }

    private void saveFetchedEffects(String unsaved) {
        // Nothing is written unless the text parses to at least one record.
        if (TextUtils.isEmpty(unsaved)) {
            return;
        }

        List<AccelerationResult> newEffects = parseEffectList(unsaved);
        if (newEffects == null || newEffects.isEmpty()) {
            return;
        }

        File tmpFile = getReportFile(true);
        String oldText = readTmpFileText();
        // With no earlier .tmp content the raw text is stored as it is. Otherwise old and new
        // records are merged and the whole .tmp file is rewritten, not appended to.
        if (TextUtils.isEmpty(oldText)) {
            // no previous data, save it directly
            writeEffectText(tmpFile, unsaved, false);
        } else {
            List<AccelerationResult> oldEffects = parseEffectList(oldText);
            List<AccelerationResult> merged = mergeEffects(oldEffects, newEffects);
            writeEffects(tmpFile, merged, false);
        }
    }

    private List<AccelerationResult> mergeEffects(List<AccelerationResult> oldEffects, List<AccelerationResult> newEffects) {
        // Mutates and returns oldEffects, matching records through AccelerationResult.equals. An
        // unmatched new record is appended; a matched one replaces the old entry, which moves it
        // to the end of the list.
        if (oldEffects != null && newEffects != null) {
            for (AccelerationResult newEffect : newEffects) {
                int index = oldEffects.indexOf(newEffect);
                if (index < 0) {
                    oldEffects.add(newEffect);
                    continue;
                }
                AccelerationResult oldEffect = oldEffects.get(index);

                // 新数据为固定返回码而旧数据不是时，不替换
                if (RETURN_CODE_FIXED == newEffect.getReturnCode()
                        && RETURN_CODE_FIXED != oldEffect.getReturnCode()) {
                    continue;
                }
                // When both records carry an interval, the larger one keeps its arrays: for old
                // 12.50 and new 8.00 the new record takes the old arrays and 12.50, then replaces
                // the old entry. An unparseable interval is logged and leaves the old entry in
                // place.
                try {
                    if (oldEffect.getAvgDelayInterval() != null && newEffect.getAvgDelayInterval() != null) {
                        if (Float.parseFloat(newEffect.getAvgDelayInterval()) < Float.parseFloat(oldEffect.getAvgDelayInterval())) {
                            newEffect.setAfterDelayArray(oldEffects.get(index).getAfterDelayArray());
                            newEffect.setBeforeDelayArray(oldEffects.get(index).getBeforeDelayArray());
                            newEffect.setAvgDelayInterval(oldEffects.get(index).getAvgDelayInterval());
                        }
                    }
                    oldEffects.remove(index);
                    oldEffects.add(newEffect);
                } catch (NumberFormatException e) {
                    DalvolinLog.error(LOG_TAG, String.format("[%s] - combine acc effect error", CLASS_TAG), e);
                }
            }
            return oldEffects;
        }
        // If either list is null the other is returned unchanged, or null when both are.
        if (oldEffects != null) {
            return oldEffects;
        }
        return newEffects;
    }

    private String calcAvgDelay() {
        // Averages accelPercent minus afterDelay over the 60 slots, that is the derived delay
        // minus the measured one. If every slot holds 100 and 150, the sum is 3000 and the result
        // is "50.00". A shorter list stops the sum at the first missing index, but the partial sum
        // is still divided by 60.
        int sum = 0;
        // Same lock as clearAllDelayLists, so that method cannot empty the lists in the middle of
        // the sum.
        synchronized (accelPercents) {
            try {
                for (int i = 0; i < MAX_ENTRIES; i++) {
                    int afterDelay = UiUtils.parseIntOrDefault(afterDelays.get(i), 0);
                    int accelPercent = UiUtils.parseIntOrDefault(accelPercents.get(i), 0);
                    sum += accelPercent - afterDelay;
                }
            } catch (IndexOutOfBoundsException e) {
                DalvolinLog.error(LOG_TAG, String.format("[%s] - calculate avg delay error", CLASS_TAG), e);
            }
        }
        return new DecimalFormat("0.00").format(sum / (float) MAX_ENTRIES);
    }

    private void clearAllDelayLists() {
        synchronized (accelPercents) {
            afterDelays.clear();
            accelPercents.clear();
        }
    }

    private void postQuery() {
        // Queues the .tmp cleanup on the handler thread, so files left by an earlier session are
        // folded into their day files when monitoring starts.
        handler.post(() -> runTmpCleanup());
    }

    private void runTmpCleanup() {
        cleanupTmpFiles();
    }

    private void cleanupStoppedFiles() {
        cleanupTmpFiles();
    }

    private void finishSingleEffect(@Nullable String reportText, AccelGameInfo game) {
        // Runs on the handler thread. When no report was built beforehand (effect switch off or an
        // empty VPN answer), one is built here without arrays. If that is empty too, removeEffect
        // falls back to label, server and key.
        if (TextUtils.isEmpty(reportText)) {
            String effect = buildSingleEffect(game, false, null, null, null, totalAccelTime);
            removeEffect(effect, game.getAppLabel(), game.getServerName(), AccelController.stripSpaceAccelSuffix(game.getPackageName()), totalAccelTime);
        } else {
            removeEffect(reportText, game.getAppLabel(), game.getServerName(), AccelController.stripSpaceAccelSuffix(game.getPackageName()), totalAccelTime);
        }
    }

    /**
     * 把本次加速的效果数据写入当日文件，并从tmp暂存文件中移除对应的记录。
     */
    private void removeEffect(String reportText, String appLabel, String serverName, String key, long millis) {
        // Moves this game's record from the .tmp file to the day file. The first parsed report
        // record is appended to the day file and its match is looked up in .tmp; without a usable
        // report, the .tmp record matching a probe is appended instead. A found match is removed
        // and the .tmp file rewritten.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<AccelerationResult> items = parseEffectList(reportText);
        List<AccelerationResult> savedList = loadCurrentEffects();

        int idx = -1;
        if (items != null && !items.isEmpty() && items.get(0) != null) {
            // 获取本次修正数据，与保存的结果进行比较，返回索引
            AccelerationResult item = items.get(0);
            File dataFile = getReportFile(false);
            writeSingleEffect(dataFile, item, true);
            if (savedList != null) {
                idx = savedList.indexOf(item);
            }
        } else if (savedList != null) {
            // 获取保存数据中满足条件的索引
            AccelerationResult temp = new AccelerationResult(0, appLabel, serverName, key, 0, 0, 0, 0, 0, null, null, null, null, millis);
            idx = savedList.indexOf(temp);
            if (idx >= 0) {
                writeSingleEffect(getReportFile(false), savedList.get(idx), true);
            }
        }

        if (idx >= 0) {
            savedList.remove(idx);
            File tmpFile = getReportFile(true);
            writeEffects(tmpFile, savedList, false);
        }
    }

    private void writeEffects(File saveFile, List<AccelerationResult> items, boolean appendMode) {
        // Serializes all records and writes them in one open; null entries stay null and
        // writeLines skips them.
        if (saveFile == null || items == null || items.isEmpty()) {
            return;
        }

        int length = items.size();
        String[] data = new String[length];
        for (int i = 0; i < length; i++) {
            AccelerationResult item = items.get(i);
            if (item != null) {
                data[i] = item.serialize();
            } else {
                data[i] = null;
            }
        }
        writeLines(saveFile, data, appendMode);
    }

    private void writeSingleEffect(File saveFile, AccelerationResult item, boolean appendMode) {
        if (saveFile == null || item == null) {
            return;
        }
        writeLines(saveFile, new String[]{item.serialize()}, appendMode);
    }

    private void writeEffectText(File saveFile, String text, boolean appendMode) {
        if (saveFile == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Adds back the ";;" that split removed, one record per line, so "a;;b;;" becomes the
        // lines "a;;" and "b;;". readFileText joins lines without separators, and these
        // terminators keep the records apart when read back.
        String[] list = text.split(";;");
        for (int i = list.length - 1; i >= 0; i--) {
            list[i] += ";;";
        }
        writeLines(saveFile, list, appendMode);
    }

    /**
     * Encode list of text into the result file.
     *
     * @param resultFile The result file
     * @param data       Text data
     * @param append     If true, will append the given text to the file.
     *                   if false, will clear the file first.
     */
    private void writeLines(File resultFile, String[] data, boolean append) {
        if (resultFile == null || data == null || data.length == 0) {
            return;
        }
        // Creates the report directory on first write. The writer uses the platform default
        // charset, as does the FileReader in readFileText.
        File parent = resultFile.getParentFile();
        if (parent != null && (!parent.exists() || !parent.isDirectory())) {
            parent.mkdirs();
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(resultFile, append)));
            for (String event : data) {
                // Null or empty entries are skipped, so each written line holds one record.
                if (!TextUtils.isEmpty(event)) {
                    DalvolinLog.debug(LOG_TAG, "writeToFile file " + resultFile.getAbsolutePath() + " data: " + event);
                    writer.write(event);
                    writer.newLine();
                }
            }
        } catch (IOException e) {
            // A failure is only logged; lines written before it remain in the file.
            DalvolinLog.error(LOG_TAG, String.format("[%s] - writeToFile error", CLASS_TAG), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    DalvolinLog.error(LOG_TAG, String.format("[%s] - writeToFile finally error", CLASS_TAG), e);
                }
            }
        }
    }

    private String readTmpFileText() {
        // Reads the current day's .tmp file; it returns null when the key cannot be formed or the
        // file does not exist.
        File file = getReportFile(true);
        if (file == null) {
            return null;
        }
        String text = readFileText(file);
        DalvolinLog.debug(LOG_TAG, "readTmpFile " + text);

        return text;
    }

    /**
     * Null when the .tmp file is missing or empty.
     */
    private List<AccelerationResult> loadCurrentEffects() {
        return parseEffectList(readTmpFileText());
    }

    @Nullable
    public static RankedItem summarizeEffects(List<AccelerationResult> items) {
        // Combines one game's records into a RankedItem. Placeholder records are skipped; loss is
        // averaged and lag and time are summed over the rest, so losses 1 and 3 give 2.0. The
        // arrays come from the last counted record whose interval parses above 0, while name and
        // icon always come from the first record.
        if (items == null || items.size() <= 0) {
            return null;
        }

        String appName = items.get(0).getAppLabel();
        String icon = items.get(0).getIconUrl();
        String afterDelayArray = null;
        String beforeDelayArray = null;
        int totalLag = 0;
        long totalAccTime = 0;
        float totalLossRate = 0;
        int returnCode = 0;
        for (AccelerationResult item : items) {
            if (RETURN_CODE_FIXED == item.getReturnCode()) {
                continue;
            }
            returnCode++;
            totalLossRate += item.getPacketLossRate();
            totalLag += item.getLagCount();
            totalAccTime += item.getAccTime();
            if (TextUtils.isEmpty(item.getAvgDelayInterval()) || UiUtils.parseFloatOrDefault(item.getAvgDelayInterval(), 0f) <= 0f) {
                continue;
            }
            afterDelayArray = item.getAfterDelayArray();
            beforeDelayArray = item.getBeforeDelayArray();
        }
        // With no counted record or no arrays, only name and icon are filled.
        if (returnCode <= 0 || afterDelayArray == null) {
            return new RankedItem(appName, icon, 0, null, null, 0, 0);
        }
        // Reads up to 60 values per array; afterDelayArray and beforDelayArray map to the fourth
        // and fifth arguments.
        return new RankedItem(appName, icon, totalAccTime, parseIntList(afterDelayArray, 60), parseIntList(beforeDelayArray, 60), totalLossRate / (float) returnCode, totalLag);
    }

    @Nullable
    public static List<AccelerationResult> parseEffectList(String text) {
        // Empty text yields null. Text made only of separators, such as ";;", splits into no
        // pieces and also yields null. Records that parseEffect rejects are dropped.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        String[] items = text.split(";;");

        if (items.length > 0) {
            List<AccelerationResult> list = new ArrayList<>(items.length);
            for (String event : items) {
                AccelerationResult item = parseEffect(event);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        }
        return null;
    }

    @Nullable
    public static Map<String, List<AccelerationResult>> parseEffectMap(String text) {
        // Groups records by AccelerationResult.getKey(), keeping file order inside each group; the
        // order of the keys is HashMap's, not the text's.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        String[] items = text.split(";;");

        if (items.length > 0) {
            Map<String, List<AccelerationResult>> map = new HashMap<>(8);
            for (String event : items) {
                AccelerationResult item = parseEffect(event);
                if (item != null) {
                    String key = item.getKey();
                    List<AccelerationResult> list = map.get(key);
                    if (list != null) {
                        list.add(item);
                    } else {
                        ArrayList<AccelerationResult> array = new ArrayList<>();
                        array.add(item);
                        map.put(key, array);
                    }
                }
            }
            return map;
        }
        return null;
    }

    /**
     * 过滤延时数据为可显示的数据，返回字符串数组，数组长度为2。
     * [0] 加速后的延时
     * [1] 加速前的延时
     * <p>
     * 主要是解析两个过程，一个是脏数据的过滤，一个是原始加速后延时的加工。
     * 原始数据格式：“Delay=60,Accel=29”
     * Delay为原始加速后延时，Accel为原始加速百分比。
     *
     * @param event 原始延时数据
     */
    @Nullable
    public static String[] parseDelayPair(@Nullable String event) {
        // For "Delay=60,Accel=29" the delay is 60 and 29 is kept, so the derived value is 60 × 100
        // / (100 − 29) = 6000 / 71 = 84, giving ["60", "84"]. The Delay field must come before
        // Accel, because Accel returns null while afterDelayTime is still 0.
        if (TextUtils.isEmpty(event)) {
            return null;
        }

        String[] items = event.split(",");
        if (items.length == 0) {
            return null;
        }

        String[] result = new String[2];
        int afterDelayTime = 0; // 加速后延时
        int accelPercent = 0; // 加速百分比
        for (String item : items) {
            if (item.contains("Delay")) {
                String[] pair = item.split("=");
                if (items.length > 1
                        && !TextUtils.isEmpty(pair[1])) {
                    try {
                        afterDelayTime = Integer.parseInt(pair[1]);
                    } catch (NumberFormatException e) {
                        DalvolinLog.error(LOG_TAG, String.format("[%s] - Parse delay time after accel failed", CLASS_TAG), e);
                        return null;
                    }

                    // 过滤掉断网下的数据
                    if (afterDelayTime <= 0) {
                        // Returns at once with result[1] left null; delayObserver turns this into
                        // a zero sample.
                        result[0] = NO_NETWORK;
                        return result;
                    }
                    result[0] = "" + afterDelayTime;
                }

            } else if (item.contains("Accel")) {
                String[] pair = item.split("=");
                // 处理加速百分比
                try {
                    accelPercent = Integer.parseInt(pair[1]);
                    // A percent below 15 is replaced by a random one from randomInt(40, 60).
                    if (accelPercent < 15) {
                        accelPercent = UiUtils.randomInt(40, 60);
                    }
                    if (afterDelayTime <= 0) {
                        return null;
                    }
                    // The delay is clamped to 5 to 400 before deriving, so 450 becomes 400 and 3
                    // becomes 5.
                    if (afterDelayTime > 400) {
                        result[0] = 400 + "";
                        afterDelayTime = 400;
                    }
                    if (afterDelayTime <= 5) {
                        result[0] = 5 + "";
                        afterDelayTime = 5;
                    }
                    // A percent of 100 or more gives 400 without dividing, which also keeps 100 −
                    // percent from being zero or negative; any larger derived value is capped at
                    // 400. Delay 300 at 40 percent gives 30000 / 60 = 500, stored as "400".
                    result[1] = "" + (accelPercent >= 100 || afterDelayTime * 100 / (100 - accelPercent) > 400 ? 400 : afterDelayTime * 100 / (100 - accelPercent));
                } catch (NumberFormatException e) {
                    DalvolinLog.error(LOG_TAG, "Parse accel percent value failed ! ", e);
                    return null;
                }
            }
        }

        return result;
    }

    public static AccelerationResult parseEffect(final String event) {
        // Each comma-separated piece must be a key=value pair, or the whole record is rejected.
        // Unknown keys are ignored and a repeated key overwrites the earlier value. ReturnCode
        // defaults to -1 and the other numbers to 0.
        if (TextUtils.isEmpty(event)) {
            return null;
        }
        String[] items = event.split(",");

        if (items.length > 0) {
            int code = -1;
            int pcti = 0;
            int avgTime = 0;
            int loss = 0;
            int accMode = 0;
            int lagCount = 0;
            String appLabel = null;
            String serverName = null;
            String pkgName = null;
            String icon = null;
            String afterDelayArray = null;
            String beforDelayArray = null;
            String avgDelayInterval = null;
            long accTime = 0;
            for (String item : items) {
                String[] pair = splitKeyValue(item);
                if (pair == null) {
                    return null;
                }
                String value = pair[1];
                switch (pair[0]) {
                    case "ReturnCode":
                        code = UiUtils.parseIntOrDefault(value, -1);
                        break;
                    case FIELD_SPACE_PACKAGENAME:
                        pkgName = value;
                        break;
                    case "appLabel":
                        appLabel = value;
                        break;
                    case "PCTOfAcce":
                        pcti = UiUtils.parseIntOrDefault(value, 0);
                        break;
                    case "AvgTimeDelay":
                        avgTime = UiUtils.parseIntOrDefault(value, 0);
                        break;
                    case "PacketLossRate":
                        loss = UiUtils.parseIntOrDefault(value, 0);
                        break;
                    case "accTime":
                        accTime = UiUtils.parseLongOrDefault(value, 0);
                        break;
                    case FIELD_SERVER_NAME:
                        serverName = value;
                        break;
                    case FIELD_ACCEL_MODE:
                        accMode = UiUtils.parseIntOrDefault(value, 0);
                        break;
                    case "IconUrl":
                        icon = value;
                        break;
                    case "afterDelayArray":
                        afterDelayArray = value;
                        break;
                    case "beforDelayArray":
                        beforDelayArray = value;
                        break;
                    case "avgDelayInterval":
                        avgDelayInterval = value;
                        break;
                    case "LagCount":
                        lagCount = UiUtils.parseIntOrDefault(value, 0);
                        break;
                    default:
                        break;
                }
            }

            if (pcti == 0) {
                // Math.random() lies in [0, 1), so 1 + 5r lies in [1, 6) and the cast gives 1 to
                // 5.
                int number = (int) (1 + 5 * Math.random());
                DalvolinLog.debug(LOG_TAG, String.format("[%s]:returnCode=%s pCTOfAcce=0 num=%s", appLabel, code, number));
                pcti = number;
            }
            // A record with a package but no label is rejected; one with neither is kept.
            if (TextUtils.isEmpty(appLabel) && !TextUtils.isEmpty(pkgName)) {
                return null;
            }
            return new AccelerationResult(code, appLabel, serverName, pkgName, pcti, avgTime, loss, accMode, lagCount, icon, afterDelayArray, beforDelayArray, avgDelayInterval, accTime);
        }
        return null;
    }

    /**
     * Requires exactly one '=' with text on both sides, so "a=b=c" and "a=" give null.
     */
    private static String[] splitKeyValue(String item) {
        if (TextUtils.isEmpty(item)) {
            return null;
        }
        String[] pair = item.split("=");
        if (pair.length != 2 || TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1])) {
            return null;
        }
        return pair;
    }

    /**
     * Returns null for a missing file, otherwise the lines joined without line breaks. On a read
     * error the text gathered so far is returned.
     */
    private String readFileText(File file) {
        if (file == null) {
            return null;
        }

        if (!file.exists()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            DalvolinLog.error(LOG_TAG, String.format("[%s] - readFile error", CLASS_TAG), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DalvolinLog.error(LOG_TAG, String.format("[%s] - readFile finally error", CLASS_TAG), e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 合并本次的加速效果数据与tmp暂存文件的数据，并追加写入当日文件。
     * <p>
     * 若本次没有可用的效果数据，则直接把tmp文件中的数据追加到当日文件。
     * <p>
     * 最后，删除tmp暂存文件。
     *
     * @param report 本次加速产生的效果数据，
     *               具体数据格式见{@link AccelEffectManager#buildSingleEffect(AccelGameInfo, boolean, String, String, String, long)}
     */
    private void mergeAndSave(String report) {
        // Appends to the day file rather than rewriting it, and deletes the .tmp file in both
        // branches, so its records survive only through what was just appended.
        List<AccelerationResult> newEffects = parseEffectList(report);
        if (newEffects == null || newEffects.isEmpty()) {
            writeEffectText(getReportFile(false), readTmpFileText(), true); // 把暂存数据写入当日文件。
        } else {
            List<AccelerationResult> oldEffects = loadCurrentEffects();
            List<AccelerationResult> finalEffects = mergeEffects(oldEffects, newEffects);
            writeEffects(getReportFile(false), finalEffects, true); // 与旧数据融合后写入当日文件。
        }
        deleteRecursive(getReportFile(true));  // 删除tmp文件。
    }

    private void cleanupTmpFiles() {

        // Each name ending in .tmp is appended to the file of the same name without the suffix and
        // then deleted, even when it had no content; other files are left alone.
        File dir = getReportDir();
        if (!dir.exists()) {
            return;
        }

        if (!dir.isDirectory()) {
            return;
        }

        String[] files = dir.list();

        if (files == null || files.length <= 0) {
            return;
        }

        for (String fileName : files) {
            File file = new File(dir, fileName);
            if (fileName.endsWith(TMP_SUFFIX)) {
                // change .tmp to new text file
                writeEffectText(new File(dir, fileName.substring(0, fileName.length() - TMP_SUFFIX.length())), readFileText(file), true);
                // remove tmp file
                deleteRecursive(file);
            }
        }
    }

    private void finishQuery(@Nullable AccelGameInfo game) {
        // Only tracked games count, because activeApps holds the start time set by startQuery.
        // pendingEffect is cleared first, so it stays null unless the session lasted over two
        // minutes and a full 60-point snapshot exists. A start 150000 ms ago qualifies; one 90000
        // ms ago does not.
        if (!activeApps.containsKey(game)) {
            return;
        }

        pendingEffect = null;
        long accelTime = System.currentTimeMillis() - activeApps.get(game);
        // keep the effect data of this accel in memory
        if (game != null && accelTime > MIN_ACCEL_DURATION_MS) {
            synchronized (AccelEffectManager.class) {
                if (snapshotAfterDelays.size() == AccelEffectManager.MAX_ENTRIES) {
                    // Built from the best window kept by snapshotIfNeeded, with the VPN's live
                    // text and the session duration as accTime. The class lock is the one
                    // snapshotIfNeeded holds while replacing the snapshot lists.
                    pendingEffect = buildSingleEffect(game, false, joinList(snapshotAfterDelays), joinList(snapshotAccelPercents), FLAG_ONE, accelTime);
                }
            }
        }
    }

    private void snapshotIfNeeded(String ourAvgDelay) {
        try {
            // Keeps the window with the highest average. The first window after a reset is always
            // copied; later ones are copied only when larger, so "35.50" replaces "20.00" but
            // "10.00" does not. The lists are copied because the live ones are cleared after each
            // window. An unparseable average leaves the snapshot unchanged.
            if (snapshotAvgDelay == null || ourAvgDelay != null && Float.parseFloat(ourAvgDelay) > Float.parseFloat(snapshotAvgDelay)) {
                synchronized (AccelEffectManager.class) {
                    snapshotAfterDelays = (ArrayList<String>) afterDelays.clone();
                    snapshotAccelPercents = (ArrayList<String>) accelPercents.clone();
                    snapshotAvgDelay = ourAvgDelay;
                }
            }
        } catch (NumberFormatException e) {
            // ignore
        }
    }

    /**
     * Copy of the best window's measured delays, replaced under the class lock.
     */
    private ArrayList<String> snapshotAfterDelays = new ArrayList<>(AccelEffectManager.MAX_ENTRIES);
    private ArrayList<String> snapshotAccelPercents = new ArrayList<>(AccelEffectManager.MAX_ENTRIES);
    private String snapshotAvgDelay;
    /**
     * Record that finishQuery builds for the last stopped game, read through getPendingEffect.
     */
    private String pendingEffect;
    /**
     * Polling task started by startMonitoring and cancelled by cancelDelayTask.
     */
    private DelayPollTask delayTask;
    private String avgDelay = null;

    /**
     * 把丢包率格式化为一位小数，不在(0, 1]范围内时使用随机值。
     */
    public static String formatPercent(float value) {
        // The test uses negations so that NaN also falls to the random branch. 0.37 gives "0.4",
        // while 0 or 1.5 gives a random multiple of 0.1 from randomInt(1, 5).
        NumberFormat format = new DecimalFormat("0.0");
        if (!(value <= 0f) && !(value > 1f)) {
            return format.format(value);
        }
        return format.format(UiUtils.randomInt(1, 5) * 0.1);
    }

    /**
     * 递归删除文件或目录。
     */
    public static boolean deleteRecursive(File file) {
        // Returns false for null or a missing path. Directory contents are deleted depth first
        // with their results ignored; the return value only tells whether the final delete
        // succeeded.
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return file.delete();
        }
        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            for (File child : files) {
                deleteRecursive(child);
            }
            return file.delete();
        }
        return file.delete();
    }

    /**
     * Null when the last finishQuery found a short session or no full snapshot.
     */
    public String getPendingEffect() {
        return pendingEffect;
    }

    public String getAvgDelay() {
        return avgDelay;
    }

    /**
     * DelayPollTask polls this from its own thread to decide whether it may wait.
     */
    public boolean hasActiveApps() {
        return activeApps.size() > 0;
    }

    /**
     * 开启轮询加速延时的任務。
     *
     * @param context Android context
     */
    public void startMonitoring(Context context) {
        if (this.started) {
            return;// 若轮询已经开启，直接返回。
        }

        // Keeps the application context, not the caller's.
        this.context = context.getApplicationContext();
        // Dedicated looper thread; all work posted to handler runs on it in order.
        HandlerThread thread = new HandlerThread("query_AccelerateEffect");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        // The cleanup is queued before the polling task starts.
        postQuery();

        this.delayTask = new DelayPollTask();
        // Runs on the executor from ThreadHelper.createExecutor rather than AsyncTask's default
        // one.
        this.delayTask.executeOnExecutor(ThreadHelper.createExecutor("get-delay-time"));

        this.started = true;
    }

    private void cancelDelayTask() {
        // cancel(true) interrupts the task's thread, which ends a wait or sleep so that the loop
        // sees the cancel.
        if (delayTask != null) {
            delayTask.cancelSelf();
            delayTask = null;
        }
    }

    private void resetState() {
        // Zeroes the clock and the averages, empties the window and unregisters the listener;
        // startQuery registers it again only after calling this.
        lastTickTime = 0;
        totalAccelTime = 0;
        lastAvgDelay = null;
        snapshotAvgDelay = null;
        clearAllDelayLists();
        DelayObserverHub.getInstance().unregisterObserver(delayObserver);
    }

    private void tickElapsed() {
        // accumulate the accelerate time
        long now = System.currentTimeMillis();
        // Adds the time since the last tick: with lastTickTime set by startQuery and the first
        // window closing 240000 ms later, totalAccelTime becomes 240000. A zero lastTickTime only
        // starts the clock.
        if (lastTickTime != 0) {
            totalAccelTime += now - lastTickTime;
        }
        lastTickTime = now;
    }

    /**
     * 开始统计指定游戏的加速效果，先以固定返回码{@link #RETURN_CODE_FIXED}记录一条效果数据，
     * 再注册延时数据的监听。
     */
    public void startQuery(AccelGameInfo game) {
        if (!started) {
            return;
        }

        if (game == null) {
            return;
        }

        // A game already tracked keeps its original start time, and the VPN hears about the mode
        // only when a new game is added.
        if (!activeApps.containsKey(game)) {
            activeApps.put(game, System.currentTimeMillis());
            updateAccelMode();
        }
        // lastTickTime is non-zero once a query has started or stopQuery has stamped it. Each
        // later start therefore restarts the time, the averages and the window for all games.
        if (lastTickTime != 0) {
            resetState();
        }

        // Placeholders for every accelerating game. After a reset, lastAvgDelay is null and
        // totalAccelTime is 0, so they carry neither arrays nor accTime, and mergeEffects keeps
        // any real record already stored.
        String existing = buildAllEffects(true);

        saveFetchedEffects(existing);// 操作IO，耗时操作，请在Post中运行调用，勿单独在主线程中使用

        // The clock starts and the listener registers only after the placeholders are saved, so
        // window samples begin after this point.
        lastTickTime = System.currentTimeMillis();
        DelayObserverHub.getInstance().registerObserver(delayObserver);
    }

    public void stopQuery(@Nullable AccelGameInfo game) {
        // Ends the whole session, whichever game is passed.
        DalvolinLog.debug(LOG_TAG, String.format("stopLastQueryAccelerateEffect:%s", game));
        if (!started) {
            return;
        }
        if (game == null) {
            return;
        }
        // finishQuery must run before activeApps is cleared, because it reads the game's start
        // time.
        finishQuery(game);
        activeApps.clear();
        resetState();
        // lastTickTime is 0 after resetState, so this only stamps the current time, which makes
        // the next startQuery reset again.
        tickElapsed();
        // All .tmp files, today's included, are folded into day files on the handler thread.
        handler.post(this::cleanupStoppedFiles);
    }

    public void stopSingleQuery(AccelGameInfo game) {
        if (game == null) {
            return;
        }
        DalvolinLog.debug(LOG_TAG, "stopQueryAccelerateEffect single " + game);
        // The game stops being tracked even when monitoring has not started; only the work below
        // requires started.
        finishQuery(game);
        activeApps.remove(game);
        if (!started) {
            return;
        }
        // Built on the calling thread from the VPN's live text, with no arrays and with
        // totalAccelTime as it stood before the tick below.
        String reportText = EffectSwitch.isEnabled()
                ? buildSingleEffect(game, false, null, null, null, totalAccelTime)
                : null;

        tickElapsed();

        // The record moves from .tmp to the day file later, on the handler thread.
        handler.post(() -> finishSingleEffect(reportText, game));
    }

    /**
     * Ends the queries of every game still tracked (the app is exiting).
     */
    public void stopQueryAll() {
        // Iterates over a copy because stopSingleQuery removes each game from activeApps.
        for (AccelGameInfo game : new ArrayList<>(activeApps.keySet())) {
            stopSingleQuery(game);
        }
    }

    public void updateAccelMode() {
        // Sends the current mode's ordinal to the VPN.
        DalvolinVpnClient.updateAccNotify(AccelModeManager.getInstance().getCurrentMode().ordinal());
    }

    /**
     * 从缓存中加载此前一周的数据。
     *
     * @param context Android context
     * @return 按 key 分组的效果数据
     */
    public Map<String, List<AccelerationResult>> loadWeekHistory(Context context, long millis) {
        // Reads the seven days before millis, not the day of millis itself. Each step subtracts 24
        // × 60 × 60 × 1000 = 86400000 ms and names the file with formatDateKey. Missing days are
        // skipped and the texts are concatenated, with their ";;" terminators keeping records
        // apart.
        if (context == null || millis <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 1; i <= 7; i++) {
            File dir = getReportDir();
            long time = millis - i * 24 * 60 * 60 * 1000L;
            File file = new File(dir, formatDateKey(time));
            String result = readFileText(file);
            DalvolinLog.debug(LOG_TAG, "loadOneWeekBeforeData file " + file.getName() + " data " + result);
            if (!TextUtils.isEmpty(result)) {
                sb.append(result);
            }
        }

        return parseEffectMap(sb.toString());

    }

    /**
     * 取出一条最近的延时数据。
     * 数据格式见 {@link #recordDelays(String, String)}。
     * @return 如果无数据可用，返回null
     */
    @Nullable
    public String pollRecentEvent() {
        // Takes the oldest of at most three entries, each "after,derived" such as "60,84"; null
        // when the queue is empty.
        synchronized (recentEvents) {
            return recentEvents.poll();
        }
    }

    /**
     * Endless loop that triggers a delay probe every 4 seconds while the network is connected.
     * When no game is active and the waiting flag is set, it blocks on lock until notifyWaiters or
     * cancellation.
     */
    private static class DelayPollTask extends AsyncTask<Void, Integer, Integer> {
        private final Object lock = new Object();
        private volatile boolean waiting = false;

        private void markWaiting() {
            waiting = true;
        }

        private boolean shouldWait() {
            // True only while the flag is set and the task is not cancelled, so cancelling also
            // ends a wait.
            return waiting && !isCancelled();
        }

        private void cancelSelf() {
            if (!isCancelled()) {
                cancel(true);
            }
        }

        private void notifyWaiters() {
            // The flag is cleared before notifyAll, so a woken waiter, or one about to wait, finds
            // shouldWait false and leaves its loop.
            boolean shouldWake = waiting;
            waiting = false;
            if (shouldWake) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            while (true) {
                if (isCancelled()) {
                    return null;
                }
                if (!AccelEffectManager.getInstance().hasActiveApps()) {
                    while (shouldWait()) {
                        synchronized (lock) {
                            // Checked again under the lock. notifyWaiters clears the flag before
                            // taking the lock, so a waiter either sees the cleared flag here or is
                            // already in wait() and receives the notify.
                            if (shouldWait()) {
                                try {
                                    // An interrupt from cancel(true) ends the wait, and the loop
                                    // then sees isCancelled.
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    // ignore, the loop checks the state again
                                }
                            }
                        }
                    }
                }

                if (isCancelled()) {
                    return null;
                }
                // No probe is sent while offline; the loop still sleeps and tries again.
                if (NetworkMonitor.getInstance().isConnected()) {
                    DalvolinVpnClient.detectAccessDelay();
                }
                try {
                    // An interrupt during the sleep is logged, and the loop goes on to the cancel
                    // check at its top.
                    Thread.sleep(4000L);
                } catch (InterruptedException e) {
                    DalvolinLog.error(LOG_TAG, "Get delay time failed ! ", e);
                }
            }
        }
    }

}
