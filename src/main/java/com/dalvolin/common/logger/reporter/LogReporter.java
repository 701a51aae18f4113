/*
 * Uploads archived log files from the directory named in ReportObserver callbacks. Turning
 * reporting on creates a Timer and a dedicated handler thread. Every half interval the timer takes
 * at most two files, rebuilds sid, accel id and 13-digit time from each name, deletes misnamed or
 * expired files, and posts an upload task for each remaining one. An upload answered with 201 or
 * 202 deletes its file; other results retry up to three times with growing delays. Turning
 * reporting off cancels the timer and quits the handler's looper.
 */
package com.dalvolin.common.logger.reporter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.thread.DelayedHandler;
import dalvolin.logging.SdkLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LogReporter implements ReportObserver {

    /**
     * 类型标记
     */
    private static final String MODULE_NAME = "LogReporter";
    private static final int RETRY_LIMIT = 3;
    private static final String LOG_UPLOAD_PATH = "/v3/report/client/log";
    private static final String KEY_SID = "sid";
    private static final String KEY_APP_TYPE = "appType";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_ACCEL_ID = "accelId";
    private static final String KEY_GENERATE_TIME = "generateTime";
    private static final String KEY_LOG_FILE = "logFile";
    private static final int MAX_UPLOAD_CONCURRENCY = 2;

    /**
     * Static, so one timer slot is shared by all instances; startUploadTimer replaces it.
     */
    static Timer uploadTimer = null;
    /**
     * Written by startUploadTimer on the caller's thread and read on the timer thread, hence
     * volatile.
     */
    private volatile UploadHandler uploadHandler = null;

    @NonNull
    private final ServerAddress serverAddress;

    /**
     * Prefers the address cached in AppCacheDir and falls back to SdkConfig's LOGAUTO address.
     */
    public LogReporter() {
        ServerAddress addr = AppCacheDir.getInstance().getServerAddress();
        this.serverAddress = addr == null ? SdkConfig.getServerAddress(SdkConfig.ServerType.LOGAUTO) : addr;
    }

    /**
     * Empty: this observer only reacts to onReportChanged.
     */
    @Override
    public void onUploadParamsChanged(boolean isReporting, @NonNull String filePath, @NonNull String fileName) {
    }

    /**
     * Starting replaces any existing timer and handler. delay is the report interval in ms, and
     * retryCount is the initial wait in seconds.
     */
    @Override
    public void onReportChanged(boolean isReporting, @NonNull File dir, long delay, int retryCount) {
        if (isReporting) {
            startUploadTimer(dir, delay, retryCount);
            LogReportController.logInfo(String.format("[%s] - report log, interval:%s", MODULE_NAME, delay));
        } else {
            stopUploadTimer();
        }

    }

    /**
     * Each tick first clears every task pending on the handler, including retries posted by
     * earlier uploads. It then handles only the first two entries of listFiles, whose order File
     * does not fix. Each valid file is posted i times delay ms from now; for example, with delay
     * 30000 the second file goes 30000 ms later.
     */
    void uploadLogFiles(@NonNull File dir, long delay) {

        if (!dir.isDirectory() || !dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        if (uploadHandler != null) {
            uploadHandler.removeCallbacksAndMessages(null);
        }

        int uploadConcurrency = Math.min(files.length, MAX_UPLOAD_CONCURRENCY);

        for (int i = 0; i < uploadConcurrency; ++i) {
            String fileName = files[i].getName();
            String generateTime = extractTimestamp(fileName);
            Map<String, String> uploadParams = new UploadParamsBuilder()
                    .setSid(extractSid(fileName))
                    .setAccelId(extractAccelId(fileName))
                    .setGenerateTime(generateTime)
                    .setAppType("android")
                    .setService("")
                    .setChannel("")
                    .buildParams();
            boolean isValid = isWithinTimeLimit(generateTime, LogReportController.getLogMaxAgeMillis());

            SdkLog.logDebug("[%s] - upload log [%s], time valid:%s",
                    "DalvolinLogger",
                    uploadParams,
                    isValid);

            // A null map means the name lacked a sid or a 13-digit time; such files, and expired
            // ones, are deleted rather than uploaded.
            if (uploadParams == null || !isValid) {
                LogReportController.deleteFileOrDir(files[i].getAbsoluteFile());
                continue;
            }

            if (uploadHandler != null) {
                LogUploadTask logUploadTask = new LogUploadTask(uploadHandler, serverAddress, files[i], uploadParams);
                uploadHandler.postDelayed(logUploadTask, i * delay);
            }
        }
    }

    /**
     * For abc_0_1712345678901_0.rar this returns 0; a missing or empty second field also gives 0.
     */
    @Nullable
    public String extractAccelId(@NonNull String logName) {
        String[] fileNameArray = logName.split("_");
        return fileNameArray.length > 1 && !TextUtils.isEmpty(fileNameArray[1]) ? fileNameArray[1] : "0";
    }

    /**
     * First underscore field, or null when it is empty, as for names starting with an underscore.
     */
    @Nullable
    public String extractSid(@NonNull String logName) {
        String[] fileNameArray = logName.split("_");
        return fileNameArray.length > 0 && !TextUtils.isEmpty(fileNameArray[0]) ? fileNameArray[0] : null;
    }

    /**
     * Third field up to its first dot, accepted only if it is exactly 13 digits, for example
     * 1712345678901; anything else gives null.
     */
    @Nullable
    public String extractTimestamp(@NonNull String logName) {
        String[] fileNameArray = logName.split("_");
        if (fileNameArray.length > 2) {
            int splitPos = fileNameArray[2].indexOf(".");
            String timestampStr = splitPos > 0 ? fileNameArray[2].substring(0, splitPos) :
                    fileNameArray[2];
            if (timestampStr.matches("^(\\d{13})$")) {
                return timestampStr;
            }

        }
        return null;
    }

    /**
     * True when the time is at most limit ms in the past. Future times give a negative difference
     * and also pass; empty or unparsable text fails.
     */
    boolean isWithinTimeLimit(String timestampStr, long limit) {

        if (TextUtils.isEmpty(timestampStr)) {
            return false;
        }

        long nowLong = System.currentTimeMillis();

        try {

            long timestamp = Long.parseLong(timestampStr);
            long diff = nowLong - timestamp;

            return diff <= limit;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * One file upload that reposts itself on the same handler to retry.
     */
    static class LogUploadTask implements Runnable {

        private final DelayedHandler handler;
        @NonNull
        private final ServerAddress serverAddress;
        private final File file;
        private final Map<String, String> uploadParams;
        /**
         * Starts at 0 and counts the failed attempts of this instance.
         */
        private int retryCount;

        LogUploadTask(@Nullable DelayedHandler handler, @NonNull ServerAddress serverAddress, File file, Map<String, String> uploadParams) {
            this.handler = handler;
            this.serverAddress = serverAddress;
            this.file = file;
            this.uploadParams = uploadParams;
        }

        /**
         * Posts the file with the params map to LOG_UPLOAD_PATH on the configured server. It
         * passes 15000 for both HttpClient constructor arguments and logFile as the file's key.
         */
        @NonNull
        private HttpClient.HttpResponse uploadFile() throws IOException {
            return HttpClient.postFile(
                    new HttpClient(15000, 15000)
                            .setUrl(new URL(serverAddress.scheme, serverAddress.host, serverAddress.port, LOG_UPLOAD_PATH)),
                    file,
                    uploadParams,
                    KEY_LOG_FILE);
        }

        @Override
        public void run() {

            try {
                // A file already deleted ends the task without a retry.
                if (!file.exists()) {
                    return;
                }

                int statusCode = uploadFile().code;
                // Only 201 and 202 count as success; 200 and every other status fall through to
                // the retry below, as do the caught exceptions.
                if (statusCode == HttpURLConnection.HTTP_CREATED || statusCode == HttpURLConnection.HTTP_ACCEPTED) {
                    LogReportController.deleteFileOrDir(file.getAbsoluteFile());
                    return;
                }
            } catch (IOException | RuntimeException | OutOfMemoryError error) {
                SdkLog.logException(error, "");
            }

            // Retry delays grow as 2n minus 1 minutes: 60000, 180000 and 300000 ms for retries 1
            // to 3, and the fourth failure stops. A pending retry is dropped if the next timer
            // tick clears the handler first.
            retryCount++;
            if (retryCount <= RETRY_LIMIT && handler != null) {
                handler.postDelayed(this, (retryCount * 2L - 1) * 60 * 1000);
            }
        }
    }

    /**
     * Each instance starts its own background-priority HandlerThread; stopUploadTimer quits that
     * looper.
     */
    static class UploadHandler extends Handler implements DelayedHandler {
        UploadHandler() {
            super(createLooper());
        }

        private static Looper createLooper() {
            HandlerThread handlerThread = new HandlerThread("dalvolin_log_upload", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            return handlerThread.getLooper();
        }
    }

    /**
     * buildParams returns null when sid or generateTime is empty; the other values go in as given,
     * even null.
     */
    private static class UploadParamsBuilder {
        private String service;
        private String channel;
        private String sid;
        private String generateTime;
        private String accelId;
        private String appType;


        @Nullable
        public HashMap<String, String> buildParams() {

            if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(generateTime)) {
                return null;
            }

            HashMap<String, String> uploadParams = new HashMap<>();
            uploadParams.put(KEY_SID, sid);
            uploadParams.put(KEY_ACCEL_ID, accelId);
            uploadParams.put(KEY_GENERATE_TIME, generateTime);
            uploadParams.put(KEY_APP_TYPE, appType);
            uploadParams.put(KEY_SERVICE, service);
            uploadParams.put(KEY_CHANNEL, channel);
            return uploadParams;
        }

        public UploadParamsBuilder setAccelId(String accelId) {
            this.accelId = accelId;
            return this;
        }

        public UploadParamsBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public UploadParamsBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public UploadParamsBuilder setService(String service) {
            this.service = service;
            return this;
        }


        public UploadParamsBuilder setSid(String sid) {
            this.sid = sid;
            return this;
        }

        public UploadParamsBuilder setGenerateTime(String generateTime) {
            this.generateTime = generateTime;
            return this;
        }
    }

    /**
     * The timer first fires after retryCount seconds, then every delay / 2 ms. For example, delay
     * 60000 gives a tick every 30000 ms, with uploads inside a tick spaced the same 30000 ms. A
     * delay below 2 makes the period 0, so schedule throws and the exception is swallowed.
     */
    void startUploadTimer(@NonNull File downloadDir, final long delay, int retryCount) {
        stopUploadTimer();
        uploadHandler = new UploadHandler();
        Timer timer = uploadTimer = new Timer();
        try {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    uploadLogFiles(downloadDir, delay / 2);
                }
            };
            timer.schedule(timerTask, retryCount * 1000L, delay / 2);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the timer, drops every pending upload task and quits the handler thread's looper, so
     * pending retries are discarded.
     */
    void stopUploadTimer() {
        Timer timer = uploadTimer;
        if (timer != null) {
            timer.cancel();
            uploadTimer.purge();
            uploadTimer = null;
        }
        if (uploadHandler != null) {
            uploadHandler.removeCallbacksAndMessages(null);
            uploadHandler.getLooper().quit();
        }
    }
}
