/*
 * Saves analytics events as JSON records in one data file and later reads them back and passes
 * each one to Statistic.reportToUmeng. buildEventJson turns an event name plus either a string
 * value or a string map into a JSON string. save queues a SaveWorker that appends that string
 * through writeEvents. startReport queues a ReportWorker that reads the file with readEvents,
 * parses each record into a ResultInfo, reports it and then deletes the file. Both workers go
 * through the one static handler, so an append and a read-then-delete run one at a time, in the
 * order they were posted.
 */
package cn.valnetia.gamemaster.statistic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import cn.valnetia.gamemaster.data.ResultInfo;

import com.dalvolin.common.utils.JsonStrings;
import com.dalvolin.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  友盟事件数据拼接保存，这里不做友盟统计。
 *  拼接的内容主要是将事件的主要信息保存到文件当中，后续再解析，重新封装ResultInfo对象，然后交由友盟统计实际统计
 */
public class UmengEventStore {

    public static String TAG = "UmengEventProcessor";
    /**
     * Created lazily by whichever of save or startReport runs first; every task posted to it runs
     * in turn on its single background thread.
     */
    private static Handler handler;

    /**
     * 将事件名称，事件参数转换成json字符串
     */
    @NonNull
    static String buildEventJson(@NonNull String name, @Nullable String value, @Nullable Map<String, String> extras) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventId", name);
            // A non-empty value wins over extras: name "open", value "x", extras {a=b} gives
            // {"eventId":"open","strParams":"x"}, and the map is dropped.
            if (!TextUtils.isEmpty(value)) {
                jsonObject.put("strParams", value);
            } else if (extras != null){
                jsonObject.put("mapParams", toJson(extras));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = jsonObject.toString();
        // If serialization gives an empty string, the bare event name is returned so the result is
        // never empty.
        if (!TextUtils.isEmpty(jsonString)) {
            return jsonString;
        }
        return name;
    }

    /**
     * Copies each entry as a string key and string value; the caller catches any JSONException.
     */
    private static JSONObject toJson(@NonNull Map<String, String> map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            jsonObject.put((String) entry.getKey(), (String) entry.getValue());
        }
        return jsonObject;
    }

    /**
     * 开始上报数据
     */
    static void startReport(@NonNull Context context) {
        File file = getStorageFile();
        // Nothing has been saved yet, so no worker is posted and no handler thread is started.
        if (!file.exists() || !file.isFile()) {
            return;
        }
        if (handler == null) {
            handler = new WorkerHandler();
        }
        // The worker is queued behind any SaveWorkers already posted, so those appends are in the
        // file before it is read.
        handler.post(new ReportWorker(context, file));
    }

    static File getStorageFile() {
        return FileUtils.getDataFile("umeng_events_waiting_uploading");//获取存放文件等待上传
    }

    /**
     * 异步写数据到指定文件当中
     */
    static void save(@NonNull String value) {
        if (handler == null) {
            handler = new WorkerHandler();
        }
        handler.post(new SaveWorker(value));
    }


    /**
     * 写事件信息
     */
    static void writeEvents(File file, String value) {
        if (file == null) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Records are joined by ';' with no trailing separator, e.g. a;b;c. A ';' inside a record
        // is written as a JSON unicode escape, because readEvents splits on it.
        value = value.replace(";", "\\u003b");
        // The separator is added only when the file already exists, so the first record has no
        // leading ';'.
        if (file.exists()) {
            value = ";" + value;
        }
        FileUtils.appendText(file, value);
    }

    /**
     * 读取事件信息
     */
    static List<ResultInfo> readEvents(File file) {
        // Returns null, not an empty list, when the file is missing or unreadable; ReportWorker
        // then reports nothing and leaves the file alone.
        if (file == null || !file.isFile() || !file.exists()) {
            return null;
        }
        byte[] bytes = FileUtils.readBytes(file);
        if (bytes == null) {
            return null;
        }
        // Decoded with the platform default charset.
        String json = new String(bytes);
        String[] events = json.split(";");
        List<ResultInfo> list = new ArrayList<>();
        for (String event : events) {
            // Records that are malformed or have no eventId are skipped, and the rest are kept in
            // file order.
            ResultInfo eventInfo = parseEvent(event);
            if (eventInfo != null) {
                list.add(eventInfo);
            }
        }
        return list;
    }

    /**
     * 解析事件信息
     */
    private static ResultInfo parseEvent(@NonNull String json){
        // Only eventId, strParams and mapParams are read, and other keys are skipped; a malformed
        // record makes JsonReader throw IOException, which yields null.
        JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(json.getBytes())));
        String eventId = null;
        String strParams = null;
        Map<String, String> mapParams = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("eventId".equals(name)) {
                    eventId = JsonStrings.readString(reader);
                } else if ("strParams".equals(name)) {
                    strParams = JsonStrings.readString(reader);
                } else if ("mapParams".equals(name)) {
                    mapParams = parseParams(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        // A record without a non-empty eventId cannot be reported, so it is discarded.
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }
        return new ResultInfo(eventId, strParams, mapParams);
    }

    /**
     * Entries with an empty key are dropped, and an empty result becomes null, so ResultInfo gets
     * null extras instead of an empty map.
     */
    private static Map<String, String> parseParams(@NonNull JsonReader reader) {
        Map<String, String> map = new HashMap<>();
        try {
            reader.beginObject();
            String key;
            String value;
            while (reader.hasNext()) {
                key = reader.nextName();
                value = JsonStrings.readString(reader);
                if (!TextUtils.isEmpty(key)) {
                    map.put(key, value);
                }
            }
            reader.endObject();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        if (map.isEmpty()) {
            return null;
        }
        return map;
    }

    /**
     * 创建上传任务
     */
    private static class WorkerHandler extends Handler {

        WorkerHandler() {
            super(createLooper());
        }

        private static Looper createLooper() {
            // Runs at background priority; getLooper waits until the started thread has prepared
            // its looper.
            HandlerThread thread = new HandlerThread("umeng_s_r", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            return thread.getLooper();
        }
    }

    /**
     * 数据保存到文件任务
     */
    private static class SaveWorker implements Runnable {

        private String value;

        SaveWorker(@NonNull String value) {
            this.value = value;
        }

        @Override
        public void run() {
            Log.d(TAG, "SaveWorker run data " + value);
            // The storage file is looked up again on every run, so after ReportWorker deletes it
            // the next append creates a new file with no leading ';'.
            writeEvents(getStorageFile(), this.value);
        }
    }

    /**
     * 数据上传任务
     */
    private static class ReportWorker implements Runnable {

        private Context context;
        private File file;

        ReportWorker(@NonNull Context context, @NonNull File file) {
            this.context = context;
            this.file = file;
        }

        @Override
        public void run() {
            Log.d(TAG, "ReportWorker run");
            List<ResultInfo> list = UmengEventStore.readEvents(this.file);
            if (list == null) {
                Log.d(TAG, "ReportWorker data empty");
                return;
            }
            for (ResultInfo resultInfo : list) {
                // 这里再上报给友盟分析后台
                Statistic.reportToUmeng(this.context, resultInfo.getName(), resultInfo.getMessage(), resultInfo.getExtras());
            }
            // Deleted after the loop, which also discards any records that failed to parse.
            this.file.delete();
        }
    }

}
