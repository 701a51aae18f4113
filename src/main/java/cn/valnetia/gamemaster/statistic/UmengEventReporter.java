/*
 * Buffers analytics events in an app data file and later replays them through UmengStatistic.
 * saveEventData posts a SaveWorker that appends one JSON payload, of the form built by
 * buildEventPayload, to the waiting file, with ";" between records. uploadWaitingEvents posts a
 * ReportWorker that reads the file, splits it with splitRecords, parses each piece into a
 * KeyedMessage, reports each one and then deletes the file. Both workers go through the single
 * static handler, created by whichever entry point runs first and never reset in this class. So
 * saves and uploads run one at a time on one background thread, in posting order.
 */
package cn.valnetia.gamemaster.statistic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.KeyedMessage;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.JsonStrings;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报事件
 */
public class UmengEventReporter {

    public static String TAG = "DalvolinUmengEvent";

    private static final String SEPARATOR = ";";

    private static final String KEY_EVENT_ID = "eventId";
    private static final String KEY_STR_PARAMS = "strParams";
    private static final String KEY_MAP_PARAMS = "mapParams";

    private static final String WAITING_FILE_NAME = "umeng_events_waiting_uploading";

    private static Handler handler;

    /**
     * Copies each entry as a string property; a null map is not accepted.
     */
    private static JSONObject toJson(@NonNull Map<String, String> map) throws JSONException {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * strParams takes precedence, so at most one of the two parameter kinds is stored. Example:
     * ("e", "x", map) gives {"eventId":"e","strParams":"x"}, and ("e", null, {a=b}) gives
     * {"eventId":"e","mapParams":{"a":"b"}}. A JSONException is logged and the fields added so far
     * are kept.
     */
    @NonNull
    static String buildEventPayload(@NonNull String eventId, @Nullable String strParams, @Nullable Map<String, String> mapParams) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_EVENT_ID, eventId);
            if (!TextUtils.isEmpty(strParams)) {
                json.put(KEY_STR_PARAMS, strParams);
            } else {
                if (mapParams != null) {
                    json.put(KEY_MAP_PARAMS, toJson(mapParams));
                }
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
        String result = json.toString();
        return TextUtils.isEmpty(result) ? eventId : result;
    }

    /**
     * 获取当前等待上传事件的文件
     *
     * @return File
     */
    static File getWaitingFile() {
        return AppDirectories.getDataFile(WAITING_FILE_NAME);
    }

    /**
     * JsonReader 读取map参数
     */
    private static Map<String, String> readParams(@NonNull JsonReader reader) {
        Map<String, String> mapParams = new HashMap<>();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                String value = JsonStrings.readString(reader);
                if (!TextUtils.isEmpty(key)) {
                    mapParams.put(key, value);
                }
            }
            reader.endObject();
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
            mapParams = null;
        }
        if (mapParams != null && mapParams.isEmpty()) {
            mapParams = null;
        }
        return mapParams;
    }

    /**
     * An empty short id signs the analytics profile off; otherwise it signs in under that id.
     */
    public static void updateUserProfile() {
        String uid = UserAuthManager.getShortId();
        if (TextUtils.isEmpty(uid)) {
            MobclickAgent.onProfileSignOff();
        } else {
            MobclickAgent.onProfileSignIn(uid);
        }
    }

    /**
     * 解析Record
     *
     * @param text Record 字符串
     * @return Record
     */
    private static KeyedMessage parseRecord(@NonNull String text) {
        ByteArrayInputStream is = new ByteArrayInputStream(text.getBytes());
        JsonReader reader = new JsonReader(new InputStreamReader(is));
        String eventId = null;
        String strParams = null;
        Map<String, String> mapParams = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (KEY_EVENT_ID.equals(key)) {
                    eventId = JsonStrings.readString(reader);
                } else if (KEY_STR_PARAMS.equals(key)) {
                    strParams = JsonStrings.readString(reader);
                } else if (KEY_MAP_PARAMS.equals(key)) {
                    mapParams = readParams(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
            return null;
        } finally {
            // Closing in finally releases the reader on the success path and on the error path.
            CommonUtils.closeQuietly(reader);
        }
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }
        return new KeyedMessage(eventId, strParams, mapParams);
    }

    /**
     * 读取所有等待上传事件
     *
     * @param file 文件
     * @return 返回一个包含所有等待事件的列表。返回null，则表示读取事件列表失败
     */
    static List<KeyedMessage> readRecords(File file) {
        if (file == null || !file.isFile() || !file.exists()) {
            return null;
        }
        byte[] fileData = FileUtils.readFileBytesSafe(file);
        if (fileData == null) {
            return null;
        }
        List<String> items = splitRecords(new String(fileData));
        List<KeyedMessage> result = new ArrayList<>();
        for (String item : items) {
            KeyedMessage record = parseRecord(item);
            if (record != null) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Splits the waiting file text on SEPARATOR, ignoring separators inside JSON string literals.
     */
    private static List<String> splitRecords(@NonNull String text) {
        List<String> items = new ArrayList<>();
        boolean inString = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == SEPARATOR.charAt(0)) {
                items.add(text.substring(start, i));
                start = i + 1;
            }
        }
        items.add(text.substring(start));
        return items;
    }

    /**
     * 上传所有等待上传的事件
     */
    public static void uploadWaitingEvents(@NonNull Context context) {
        File waitingFile = getWaitingFile();
        // Nothing is posted when there is nothing buffered, so the background thread is not
        // started just to find an empty file.
        if (!waitingFile.exists() || !waitingFile.isFile()) {
            return;
        }
        if (handler == null) {
            handler = new ReportHandler();
        }
        handler.post(new ReportWorker(context, waitingFile));
    }

    /**
     * 保存所有等待的事件
     *
     * @param file   保存的文件
     * @param record 等待事件
     */
    static void saveWaitingData(File file, String record) {
        if (file == null || TextUtils.isEmpty(record)) {
            return;
        }
        if (file.exists()) {
            record = SEPARATOR + record;
        }
        FileUtils.writeFileBytes(file, record.getBytes(), true);
    }

    static void saveEventData(@NonNull String record) {
        if (handler == null) {
            handler = new ReportHandler();
        }
        handler.post(new SaveWorker(record));
    }

    private static class ReportHandler extends Handler {
        ReportHandler() {
            super(createLooper());
        }

        private static Looper createLooper() {
            // A dedicated background-priority thread; its looper backs the single handler shared
            // by both workers.
            HandlerThread t = new HandlerThread("umeng_s_r", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            t.start();
            return t.getLooper();
        }
    }

    private static class SaveWorker implements Runnable {
        private final String data;

        SaveWorker(@NonNull String data) {
            this.data = data;
        }

        @Override
        public void run() {
            DalvolinLog.debug(TAG, "SaveWorker run data " + data);
            saveWaitingData(getWaitingFile(), this.data);
        }
    }

    /**
     * Runs on the handler thread, so no SaveWorker can append between the read and the delete.
     */
    private static class ReportWorker implements Runnable {
        private final Context context;
        private final File waitingFile;

        ReportWorker(@NonNull Context context, @NonNull File waitingFile) {
            this.context = context;
            this.waitingFile = waitingFile;
        }

        @Override
        public void run() {
            DalvolinLog.debug(TAG, "ReportWorker run");
            List<KeyedMessage> list = readRecords(waitingFile);
            // On null the file is kept for a later upload. A list that is empty but not null still
            // reaches the delete below.
            if (list == null) {
                DalvolinLog.debug(TAG, "ReportWorker data empty");
                return;
            }
            for (KeyedMessage item : list) {
                UmengStatistic.reportUmengEvent(context, item.getKey(), item.getValue(), item.getExtras());
            }
            // Runs after every record has been handed to UmengStatistic; records that failed to
            // parse are lost with the file.
            waitingFile.delete();
        }
    }

}
