package cn.valnetia.gamemaster.data.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.GlobalDefines;
import cn.valnetia.gamemaster.ui.ActivityAccelMode;

import com.dalvolin.common.io.AppDirectories;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved network reports, one file each, named by start time. A report is kept as the text a downloaded one
 * comes in: {"startTime": seconds, "accelMode": mode, "delays": [ms, ...]}.
 */
public class ReportStore {

    private ReportStore() {
    }

    private static File reportDir(@Nullable File dir) {
        return dir != null ? dir : AppDirectories.getFilesFile("reports");
    }

    /**
     * The newest maxCount reports of dir (null: the app's own), oldest first.
     */
    @NonNull
    public static List<ReportRecord> loadRecords(@Nullable File dir, int maxCount) {
        List<ReportRecord> records = new ArrayList<>();
        File[] files = reportDir(dir).listFiles();
        if (files == null) {
            return records;
        }
        Arrays.sort(files);
        for (int i = Math.max(0, files.length - maxCount); i < files.length; i++) {
            try {
                ReportRecord record = parseRecord(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8),
                        0, Integer.MAX_VALUE, false);
                if (record != null) {
                    records.add(record);
                }
            } catch (IOException ignored) {
                // an unreadable report is left out
            }
        }
        return records;
    }

    public static void saveRecord(@NonNull ReportRecord record, @Nullable File dir) throws IOException {
        File folder = reportDir(dir);
        folder.mkdirs();
        JSONArray delays = new JSONArray();
        for (int delay : record.delays) {
            delays.put(delay);
        }
        try {
            String text = new JSONObject().put("startTime", record.startTime).put("accelMode", record.getAccelMode())
                    .put("delays", delays).toString();
            Files.write(new File(folder, String.format("%012d", record.startTime)).toPath(),
                    text.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A report with fewer than minDelays samples is none (null); past maxDelays the samples are cut there when
     * cutToMax is set, otherwise it is none too.
     */
    @Nullable
    public static ReportRecord parseRecord(@NonNull String text, int minDelays, int maxDelays, boolean cutToMax)
            throws IOException {
        try {
            JSONObject json = new JSONObject(text);
            JSONArray array = json.getJSONArray("delays");
            int count = array.length();
            if (count < minDelays || (count > maxDelays && !cutToMax)) {
                return null;
            }
            int[] delays = new int[Math.min(count, maxDelays)];
            for (int i = 0; i < delays.length; i++) {
                delays[i] = array.getInt(i);
            }
            return new ReportRecord(json.getLong("startTime"), delays,
                    json.optInt("accelMode", ReportRecord.ACCEL_MODE_NONE));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static GlobalDefines.AccelMode getCurrentAccelMode() {
        return GlobalDefines.AccelMode.values()[ActivityAccelMode.getAccelMode()];
    }
}
