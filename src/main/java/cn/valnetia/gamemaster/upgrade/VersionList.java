/*
 * Keeps a list of channel, version and vercode entries, stored as JSON in a FileEntry, and answers
 * whether a given vercode is present. The constructor loads the file once. add and removeUpTo
 * change the list in memory and then rewrite the file through save, which deletes the file when
 * the list becomes empty. entries is null when nothing was loaded or the file failed to parse;
 * size, isEmpty and hasVercode treat null as empty. Read and write errors are swallowed, so after
 * a failed save the list in memory can differ from the file.
 */
package cn.valnetia.gamemaster.upgrade;

import android.annotation.SuppressLint;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.JsonSerializable;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.utils.JsonStrings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class VersionList implements VersionChecker, JsonSerializable {

    /**
     * Top-level key that holds the array of entries in the stored object.
     */
    private static final String LIST_KEY = "list";

    /**
     * 文件，负责存储本地版本
     */
    private final FileEntry source;

    /**
     * 已有版本信息列表
     */
    private List<VersionEntry> entries;

    /**
     * 创建
     *
     * @param source 文件，负责存储本地版本
     */
    public VersionList(FileEntry source) {
        this.source = source;
        // The boolean result is ignored; a missing or unreadable file just leaves entries null.
        load();
    }

    /**
     * A null list still writes an empty array, [].
     */
    private static void writeEntries(JsonWriter writer, Iterable<VersionEntry> entries) throws IOException {
        writer.beginArray();
        if (entries != null) {
            for (VersionEntry entry : entries) {
                entry.writeJson(writer);
            }
        }
        writer.endArray();
    }

    @Override
    public boolean hasVercode(int vercode) {
        // Linear scan that returns true on the first matching entry, so duplicate vercodes are
        // harmless here.
        if (entries != null) {
            for (VersionEntry entry : entries) {
                if (VersionEntry.vercodeOf(entry) == vercode) {
                    return true;
                }
            }
        }
        return false;
    }

    // 文件格式：{"list":[{"channel":...,"version":...,"vercode":...}]}
    private boolean load() {
        // With no source, entries keeps its current value, which is null when called from the
        // constructor.
        if (source == null) {
            return false;
        }
        // Reset before reading: a valid object without a "list" key leaves entries null, and load
        // returns false.
        entries = null;
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(source.openInput()));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // If "list" appears twice, the later array replaces the earlier one, because a new
                // ArrayList is created each time.
                if (LIST_KEY.equals(name)) {
                    entries = new ArrayList<>(4);
                    reader.beginArray();
                    while (reader.hasNext()) {
                        VersionEntry entry = VersionEntry.read(reader);
                        entries.add(entry);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException | RuntimeException e) {
            // Any error drops every entry, including those read before the failure, so a partly
            // read file never yields a partial list.
            entries = null;
        } finally {
            // Runs on success and on failure, so the reader is always closed.
            CommonUtils.closeQuietly(reader);
        }
        return entries != null;
    }

    private void save() {
        if (source == null) {
            return;
        }
        // An empty list deletes the file instead of writing {"list":[]}. On the next load that
        // gives null entries rather than an empty list.
        if (entries == null || entries.isEmpty()) {
            source.delete();
            return;
        }
        JsonWriter writer = null;
        try {
            writer = new JsonWriter(new OutputStreamWriter(source.openOutput()));
            writeJson(writer);
        } catch (RuntimeException e) {
            // Pass
        } catch (IOException e) {
            // Pass
        } finally {
            // Errors are ignored and the method returns normally; the list in memory is kept
            // either way.
            CommonUtils.closeQuietly(writer);
        }
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        // When entries is null nothing is written at all, not even {}.
        if (entries != null) {
            writer.beginObject();
            writer.name(LIST_KEY);
            writeEntries(writer, entries);
            writer.endObject();
        }
    }

    /**
     * 加入一个新条目
     *
     * @param channel 新条目的通道
     * @param version 新条目的版本号
     * @param vercode 新条目的版本代码
     */
    public void add(String channel, String version, int vercode) {
        // Created on first add. Duplicates are not checked, so the same vercode can be stored
        // twice.
        if (entries == null) {
            entries = new ArrayList<>(4);
        }
        entries.add(new VersionEntry(channel, version, vercode));
        // Every add rewrites the whole file.
        save();
    }

    /**
     * 返回条目的数量
     */
    public int size() {
        return entries == null ? 0 : entries.size();
    }

    /**
     * 返回是否为空
     */
    public boolean isEmpty() {
        return entries == null || entries.isEmpty();
    }

    /**
     * Package-private; compares only the entry lists, not the source files.
     */
    boolean equalsContent(VersionList o) {
        return CommonUtils.isEqual(this.entries, o.entries);
    }

    static class VersionEntry implements JsonSerializable {

        private final String channel;
        private final int vercode;
        private final String version;

        public VersionEntry(String channel, String version, int vercode) {
            this.channel = channel;
            this.vercode = vercode;
            this.version = version;
        }

        static int vercodeOf(VersionEntry entry) {
            return entry.vercode;
        }

        // 条目格式：{"channel":...,"version":...,"vercode":...}
        public static VersionEntry read(JsonReader reader) throws IOException {
            // Missing fields fall back to null and 0, so {} reads as an entry with a null channel
            // and version and vercode 0.
            String channel = null;
            String version = null;
            int vercode = 0;
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("channel".equals(name)) {
                        channel = reader.nextString();
                    } else if ("version".equals(name)) {
                        version = reader.nextString();
                    } else if ("vercode".equals(name)) {
                        vercode = reader.nextInt();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (RuntimeException e) {
                // A RuntimeException from the reader, for example a non-numeric vercode, is
                // rethrown as an IOException that keeps only the message.
                throw new IOException(e.getMessage());
            }
            return new VersionEntry(channel, version, vercode);
        }

        @Override
        public void writeJson(JsonWriter writer) throws IOException {
            writer.beginObject();
            JsonStrings.writeString(writer, "channel", channel);
            JsonStrings.writeString(writer, "version", version);
            // vercode is always written as a JSON number, which matches the nextInt in read.
            writer.name("vercode").value(vercode);
            writer.endObject();
        }

        public String getChannel() {
            return channel;
        }

        public int getVercode() {
            return vercode;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o == this) {
                return true;
            }
            if (!(o instanceof VersionEntry)) {
                return false;
            }
            VersionEntry o2 = (VersionEntry) o;
            // Two entries are equal only when vercode, version and channel all match.
            return this.vercode == o2.vercode
                    && CommonUtils.isEqual(this.version, o2.version)
                    && CommonUtils.isEqual(this.channel, o2.channel);
        }

        public String getVersion() {
            return version;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            // For example, vercode 12, version "1.2" and channel "main" give [VC=12, VN=1.2,
            // C=main].
            return String.format("[VC=%d, VN=%s, C=%s]", vercode, version, channel);
        }
    }

    /**
     * 从总的条目列表中，移除版本代码小于等于指定值的所有条目
     * 若有条目被移除，将同步反映到本地文件
     *
     * @param vercode 指定的版本代码
     */
    public void removeUpTo(int vercode) {
        if (entries != null && !entries.isEmpty()) {
            int old_size = entries.size();
            // Walks backwards so a removal never shifts indices not yet visited. With vercodes
            // [3,5,7] and vercode 5, index 1 and then index 0 are removed, leaving [7].
            for (int index = entries.size() - 1; index >= 0; --index) {
                if (VersionEntry.vercodeOf(entries.get(index)) <= vercode) {
                    entries.remove(index);
                }
            }
            // Saves only when something was removed, so a call that removes nothing leaves the
            // file alone. Removing everything deletes the file through save.
            if (old_size != entries.size()) {
                save();
            }
        }
    }
}
