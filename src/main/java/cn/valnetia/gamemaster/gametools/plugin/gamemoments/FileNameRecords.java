/*
 * Keeps a list of file names as a JSON array of objects that each have one fileName field, e.g.
 * [{"fileName":"a.mp4"}]. Both static methods parse the caller's JSON text with Gson and look for
 * an exact name match. The caller holds the text and passes it back in on each call.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 文件名查找记录器
 */
public class FileNameRecords {

    /**
     * Returns false for an empty name or empty text, for text that parses to no list or an empty
     * list, and when no entry matches.
     */
    public static boolean containsFileName(@Nullable String jsonText, @NonNull String fileName) {
        boolean result = false;

        if (StringUtils2.isEmpty(fileName) || StringUtils2.isEmpty(jsonText)) {
            return result;
        }

        Type type = new TypeToken<ArrayList<FileNameRecords.FileNameEntry>>() {
        }.getType();
        ArrayList<FileNameEntry> nameRecords = GsonUtils.parseJsonType(jsonText, type);
        if (nameRecords != null && !nameRecords.isEmpty()) {
            for (FileNameEntry nameRecord : nameRecords) {
                if (StringUtils2.isEqual(fileName, nameRecord.getFileName())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the list as JSON with the name present once. A name that is already there leaves the
     * list unchanged but serialized again. When parsing yields no list, the result is a new
     * one-entry array, e.g. adding b.mp4 gives [{"fileName":"b.mp4"}].
     */
    public static String addFileName(@Nullable String jsonText, @NonNull String fileName) {
        Type type = new TypeToken<ArrayList<FileNameEntry>>() {
        }.getType();
        ArrayList<FileNameEntry> nameRecords = GsonUtils.parseJsonType(jsonText, type);
        if (nameRecords != null) {
            for (FileNameEntry nameRecord : nameRecords) {
                if (StringUtils2.isEqual(fileName, nameRecord.getFileName())) {
                    return new Gson().toJson(nameRecords, type);
                }
            }
            nameRecords.add(new FileNameEntry(fileName));
        } else {
            nameRecords = new ArrayList<>(4);
            nameRecords.add(new FileNameEntry(fileName));
        }

        return new Gson().toJson(nameRecords, type);
    }

    public static class FileNameEntry {
        @SerializedName("fileName")
        private final String fileName;

        public FileNameEntry(@NonNull String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return this.fileName;
        }
    }

}
