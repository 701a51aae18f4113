/*
 * Keeps the ordered list of games that have been accelerated or added, backed by a file written as
 * a Parcel. On construction, HistoryReader first migrates a JSON history file; if that produces
 * records they are saved at once, otherwise ParcelStore reads the list from storage and a failed
 * read is ignored. findInsertIndex treats every record after the last one whose orderByOrdinal is
 * false as a group kept in ascending ordinal order. Insertions at the front skip index 0 when that
 * record is accelerating. addOrUpdate, putRecord, setOrdinal and update move records between these
 * places, while markRemoved only sets flags. None of the mutators write the file; callers call
 * save to persist.
 */
package cn.valnetia.gamemaster.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.io.GrowableByteBuffer;
import com.dalvolin.common.utils.JsonStrings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link Record}的列表
 * <p>
 * 它包装了一个{@link List}
 */
class GameRecordList implements Iterable<GameRecordList.Record> {

    private static final String LOG_TAG = "DalvolinData";

    /**
     * One game entry: package, optional server location, last acceleration time, flags for removal
     * and acceleration, and an ordinal with a flag for membership in the ordinal-sorted group.
     * Natural ordering compares only ordinal, while equals compares lastAccelTime, packageName,
     * hasRemove and gameServerLocation.
     */
    static final class Record implements Parcelable, Comparable<Record> {

        @NonNull
        public final String packageName;

        @Nullable
        public final GameServerLocation gameServerLocation;

        public final long lastAccelTime;

        /**
         * The boxed flags are unboxed by writeToParcel and by the list logic, so they must hold a
         * value. Both constructors set them.
         */
        public Boolean hasRemove;

        public Boolean isAccel;

        private int ordinal;

        public Boolean orderByOrdinal;

        public Boolean getHasRemove() {
            return hasRemove;
        }

        public void setHasRemove(Boolean hasRemove) {
            this.hasRemove = hasRemove;
        }

        public int getOrdinal() {
            return ordinal;
        }

        public void setOrdinal(int ordinal) {
            this.ordinal = ordinal;
        }

        public void setOrderByOrdinal(Boolean orderByOrdinal) {
            this.orderByOrdinal = orderByOrdinal;
        }

        Record(@NonNull String packageName, @Nullable GameServerLocation gameServerLocation,
                      long lastAccelTime, boolean hasRemove, boolean isAccel, int ordinal, boolean orderByOrdinal) {
            this.packageName = packageName;
            this.gameServerLocation = gameServerLocation;
            this.lastAccelTime = lastAccelTime;
            this.hasRemove = hasRemove;
            this.isAccel = isAccel;
            this.ordinal = ordinal;
            this.orderByOrdinal = orderByOrdinal;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here defines the stored file layout read back by the Parcel constructor and
         * by ParcelStore.readFrom.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.packageName);
            dest.writeParcelable(this.gameServerLocation, 0);
            dest.writeLong(this.lastAccelTime);
            dest.writeInt(this.hasRemove ? 1 : 0);
            dest.writeInt(this.isAccel ? 1 : 0);
            dest.writeInt(this.ordinal);
            dest.writeInt(this.orderByOrdinal ? 1 : 0);
        }

        /**
         * Reads in the same order writeToParcel writes, and each int flag counts as true only when
         * it equals 1.
         */
        Record(Parcel in) {
            this.packageName = in.readString();
            this.gameServerLocation = in.readParcelable(GameServerLocation.class.getClassLoader());
            this.lastAccelTime = in.readLong();
            this.hasRemove = in.readInt() == 1;
            this.isAccel = in.readInt() == 1;
            this.ordinal = in.readInt();
            this.orderByOrdinal = in.readInt() == 1;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj == null) return false;
            if (obj instanceof Record) {
                Record other = (Record) obj;
                return this.lastAccelTime == other.lastAccelTime
                        && CommonUtils.isEqual(this.packageName, other.packageName)
                        && this.hasRemove == other.hasRemove
                        && CommonUtils.isEqual(this.gameServerLocation, other.gameServerLocation);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return ((int) (this.lastAccelTime >> 32)) +
                            (gameServerLocation == null ? 0 : gameServerLocation.hashCode())
                            ^ ((int) this.lastAccelTime)
                            ^ this.packageName.hashCode()
                            ^ this.hasRemove.hashCode();
        }

        static final Parcelable.Creator<Record> CREATOR = new Creator<Record>() {
            @Override
            public Record createFromParcel(Parcel source) {
                return new Record(source);
            }

            @Override
            public Record[] newArray(int size) {
                return new Record[size];
            }
        };

        @Override
        public int compareTo(Record o) {
            // Subtracting ordinals gives ascending order. For example, ordinals 3 and 1000 give
            // -997, so 3 sorts first.
            return this.ordinal - o.getOrdinal();
        }

        static int ordinalOf(Record record) {
            return record.ordinal;
        }
    }

    @NonNull
    private final FileEntry storage;

    private final List<Record> records = new ArrayList<>(16);

    GameRecordList(@NonNull FileEntry storage) {
        this.storage = storage;

        FileEntry historyFile = FileEntries.wrap(AppDirectories.getDataFile(HistoryReader.ADD_GAME_PACKAGE));
        // load deletes the history file whether or not parsing works, so migration is tried once.
        // true means records came from that file and must be written to storage right away.
        boolean needSave = HistoryReader.load(historyFile, records);
        if (needSave) {
            save();
        } else {
            try {
                // Read failures are swallowed, leaving whatever the list already holds.
                ParcelStore.readFrom(storage, records);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Front insertions use this check. When the first record is accelerating, new front entries go
     * to index 1 so the accelerating game stays first.
     */
    private boolean isHeadAccelerating() {
        if (records.size() > 0) {
            return records.get(0).isAccel;
        }
        return false;
    }

    /**
     * 查找列表里 packageName 等于参数的第一条记录
     *
     * @return 该记录的下标，没有则返回 -1
     */
    private static int indexOfPackageIn(@NonNull List<Record> records, @NonNull String packageName) {
        for (int i = 0; i < records.size(); ++i) {
            if (packageName.equals(records.get(i).packageName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查找列表里 packageName 和 gameServerLocation 都等于参数的第一条记录
     *
     * @return 该记录的下标，没有则返回 -1
     */
    private static int indexOfPackageAndLocation(@NonNull List<Record> records,
                                          @NonNull String packageName,
                                          @Nullable GameServerLocation gameServerLocation) {
        for (int i = 0; i < records.size(); ++i) {
            if (packageName.equals(records.get(i).packageName)
                    && CommonUtils.isEqual(records.get(i).gameServerLocation, gameServerLocation)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 添加或更新游戏加速历史记录
     *
     * @param packageName        要添加的 packageName
     * @param gameServerLocation 要添加的 gameServerLocation
     * @return 是否新增了记录
     */
    boolean addOrUpdate(@NonNull String packageName, @Nullable GameServerLocation gameServerLocation,
                        Boolean orderByOrdinal, int ordinal, boolean top) {
        int index = indexOf(packageName, gameServerLocation);
        int insertIndex = isHeadAccelerating() ? 1 : 0;
        // An existing record is marked not removed and takes the new ordinal; false is returned
        // because nothing was added.
        if (index >= 0) {
            Record record = records.get(index);
            record .setHasRemove(false);
            record .setOrdinal(ordinal);
            // orderByOrdinal can only change from true to false here. A record already outside the
            // sorted group stays outside even when the argument is true.
            if (record.orderByOrdinal) {
                record.setOrderByOrdinal(orderByOrdinal);
            }
            // The record is removed before the head check is repeated. If it was itself the
            // accelerating head, removing it changes what index 0 holds, so the position is
            // computed afresh.
            if (!orderByOrdinal && !top) {
                records.remove(index);
                records.add(isHeadAccelerating() ? 1 : 0, record);
            }
            return false;
        } else {
            Record inRecord = new Record(packageName
                    , gameServerLocation
                    , 0
                    , false
                    , false
                    , ordinal, orderByOrdinal);

            if (orderByOrdinal) {
                int findIndex = findInsertIndex(records);
                if (findIndex < records.size()) {
                    // Scans the sorted group from its end for the last record whose ordinal is not
                    // above the new one, then inserts after it, keeping equal ordinals in arrival
                    // order. If none qualifies, the loop reaches findIndex and inserts at the
                    // start of the group. Example: group ordinals 2, 5, 9 with new ordinal 5 stop
                    // at 5 and give 2, 5, new, 9; new ordinal 1 goes before 2.
                    for (int i = records.size() - 1; i >= findIndex ; i--) {
                        if (Record.ordinalOf(records.get(i)) <= ordinal) {
                            records.add(i + 1, inRecord);
                            break;
                        }
                        if (i == findIndex) {
                            records.add(findIndex, inRecord);
                        }
                    }
                } else {
                    // With no sorted group yet, the record is appended, which is where the group
                    // begins.
                    records.add(inRecord);
                }
                return true;
            } else {
                // A top record is rebuilt outside the sorted group and placed just after the last
                // record outside that group. Otherwise the record goes to the front, after an
                // accelerating head.
                if (top) {
                    inRecord = new Record(packageName
                            , gameServerLocation
                            , 0
                            , false
                            , false
                            , ordinal, false);
                    insertIndex = findInsertIndex(records);
                }
                records.add(insertIndex, inRecord);
            }
        }
        return true;
    }

    /**
     * 找到按顺序插入的分组的第一个位置
     */
    int findInsertIndex(@NonNull List<Record> beanList) {
        // Walks backwards to the last record outside the sorted group. For example, flags false,
        // false, true, true give 2, while an empty or all-true list gives 0.
        for (int i = beanList.size() - 1; i >= 0; i--) {
            if (!beanList.get(i).orderByOrdinal) {
                return i + 1;
            }
        }
        return 0;
    }

    @NonNull
    public Record get(int location) {
        return records.get(location);
    }

    /**
     * 把 packageName 相关的纪录插入列表里
     *
     * @param packageName        要添加的 packageName
     * @param gameServerLocation 要添加的 gameServerLocation
     * @param time               该游戏的最后一次加速时间
     * @param isAccel            是否正在加速，为 true 时记录放到列表首位
     */
    boolean putRecord(@NonNull String packageName, @Nullable GameServerLocation gameServerLocation,
                      long time, Boolean isAccel, int ordinal) {
        // A match is replaced by a fresh record with removal cleared, orderByOrdinal false and the
        // given time and ordinal; an accelerating one moves to index 0. An unknown game is added,
        // at index 0, only while accelerating. The return value says whether the list changed.
        int index = indexOf(packageName, gameServerLocation);
        boolean ret;
        if (index >= 0) {
            Record record = new Record(packageName, gameServerLocation, time, false, isAccel, ordinal, false);
            if (isAccel) {
                records.remove(index);
                records.add(0, record);
            } else {
                records.set(index, record);
            }
            ret = true;
        } else {
            if (isAccel) {
                records.add(0, new Record(packageName, gameServerLocation, time, false, true, ordinal, false));
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    int indexOfPackage(@NonNull String packageName) {
        return indexOfPackageIn(records, packageName);
    }

    /**
     * 查找 packageName 和 gameServerLocation 都等于参数的记录的下标，没有则返回 -1
     */
    int indexOf(@NonNull String packageName, @Nullable GameServerLocation gameServerLocation) {
        return indexOfPackageAndLocation(records, packageName, gameServerLocation);
    }

    @NonNull
    @Override
    public Iterator<Record> iterator() {
        return records.iterator();
    }

    /**
     * 当 packageName 在纪录里，且该纪录标记为未删除时，返回true
     */
    boolean containsActive(@NonNull String packageName) {
        boolean ret = false;
        for (int i = 0; i < records.size(); ++i) {
            if (packageName.equals(records.get(i).packageName)) {
                if (!records.get(i).hasRemove) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Flags every record of the package, across all server locations, without taking any out.
     * Returns true if at least one matched.
     */
    boolean markRemoved(String packageName) {
        boolean hasChanged = false;
        for (int i = 0; i < records.size(); i++) {
            if (packageName.equals(records.get(i).packageName)) {
                records.get(i).setHasRemove(true);
                hasChanged = true;
            }
        }
        return hasChanged;
    }

    /**
     * Write errors are logged and dropped, so callers get no signal that storage failed.
     */
    void save() {
        try {
            ParcelStore.writeTo(storage, records);
        } catch (Exception e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 更新运营添加列表排序
     * */
    boolean setOrdinal(@NonNull String packageName, int ordinal) {
        // Applies to every record of the package, whatever its server location, and skips records
        // already at this ordinal. A changed record in the sorted group is taken out and
        // reinserted at its sorted place by the same backward scan as addOrUpdate. One outside the
        // group keeps its index.
        boolean isChange = false;
        for (int i=0;i < records.size(); i++) {
            if (packageName.equals(records.get(i).packageName)) {
                Record record = records.get(i);
                if (Record.ordinalOf(record) != ordinal) {
                    Record newRecord = new Record(record.packageName
                                    , record.gameServerLocation
                                    , record.lastAccelTime
                                    , record.hasRemove
                                    , record.isAccel
                                    , ordinal
                                    , record.orderByOrdinal);
                    isChange = true;
                    if (newRecord.orderByOrdinal) {
                        records.remove(i);
                        // The record shifted into slot i must be checked on the next pass.
                        i--;
                        int findIndex = findInsertIndex(records);
                        if (findIndex < records.size()) {
                            for (int j = records.size() - 1; j >= findIndex ; j--) {
                                if (Record.ordinalOf(records.get(j)) <= ordinal) {
                                    records.add(j + 1, newRecord);
                                    break;
                                }
                                if (j == findIndex) {
                                    records.add(findIndex, newRecord);
                                }
                            }
                        } else {
                            records.add(newRecord);
                        }
                    } else {
                        records.set(i, newRecord);
                    }

                }
            }
        }
        return isChange;
    }

    /**
     * 尚未做过默认排序时，按 ordinal 排序一次并记下已排序
     */
    void sortAndSave() {
        AppSettings settings = AppSettings.getInstance();
        if (!settings.isRecordListSorted()) {
            // Collections.sort is stable and uses Record.compareTo, so the whole list, both
            // groups, ends up ordered by ordinal with ties kept in place. Nothing is written to
            // storage here.
            Collections.sort(records);
            settings.setRecordListSorted();
        }
    }

    public int size() {
        return records.size();
    }

    /**
     * 把 packageName 的记录移出按序排列的分组，并移到列表前部
     * */
    boolean update(@NonNull String packageName) {
        // Only the first record of the package is moved, and its ordinal is kept. Removal happens
        // before the head check, for the same reason as in addOrUpdate.
        int index = indexOfPackage(packageName);
        boolean isChange = false;
        if (index >= 0) {
            Record inRecord = records.get(index);
            isChange = true;
            inRecord.setOrderByOrdinal(false);
            records.remove(index);
            records.add(isHeadAccelerating() ? 1 : 0, inRecord);
        }
        return isChange;
    }

    /**
     * File layout: an int version that must be 0, an int record count below 300, then that many
     * records in writeToParcel layout.
     */
    private static class ParcelStore {

        static void readFrom(@NonNull FileEntry fileEntry, @NonNull List<Record> records) throws IOException {
            GrowableByteBuffer gbb = new GrowableByteBuffer(2048);
            InputStream inputStream = null;
            try {
                inputStream = fileEntry.openInput();
                // Reads the whole file in chunks of up to 1024 bytes until readFrom reports no
                // more.
                do {
                    } while (gbb.readFrom(inputStream, 1024) > 0);
            } finally {
                CommonUtils.closeQuietly(inputStream);
            }
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(gbb.getBuffer(), 0, gbb.getSize());
                parcel.setDataPosition(0);
                int version = parcel.readInt();
                int totalSize = parcel.readInt();
                // The header is checked before the list is touched, so a bad header leaves the
                // current records as they were.
                if (version != 0 || totalSize >= 300) {
                    throwInvalidData();
                }
                records.clear();
                // Records with an empty package name are dropped, so the list can end up shorter
                // than the stored count.
                while (totalSize-- > 0) {
                    Record inData = Record.CREATOR.createFromParcel(parcel);
                    if (!TextUtils.isEmpty(inData.packageName)) {
                        records.add(inData);
                    }
                }
            } catch (RuntimeException e) {
                DalvolinLog.error("", "", e);
                throwInvalidData();
            } finally {
                parcel.recycle();
            }
        }

        static void writeTo(@NonNull FileEntry fileEntry, @NonNull List<Record> records) throws IOException {
            Parcel parcel = Parcel.obtain();
            OutputStream outputStream = null;
            try {
                // This header must match the checks in readFrom: version 0, then the record count,
                // so at most the first 299 records are stored.
                int count = Math.min(records.size(), 299);
                parcel.writeInt(0);
                parcel.writeInt(count);
                for (Record record : records.subList(0, count)) {
                    record.writeToParcel(parcel, 0);
                }
                outputStream = fileEntry.openOutput();
                outputStream.write(parcel.marshall());
            } finally {
                CommonUtils.closeQuietly(outputStream);
                parcel.recycle();
            }
        }

        private static void throwInvalidData() throws IOException {
            throw new IOException("Invalid marshall data");
        }
    }

    /**
     * 读取 JSON 格式的历史文件并迁移一次，读取后删除该文件
     */
    static class HistoryReader {

        static final String ADD_GAME_PACKAGE = "custom.add.game";

        /**
         * Returns false when there is no regular file. Otherwise the file is deleted in finally
         * even when parsing throws, so a malformed history file is never read twice.
         */
        static boolean load(FileEntry fileEntry, List<Record> records) {
            boolean hasRead;
            if (!fileEntry.exists() || !fileEntry.isFile()) {
                DalvolinLog.debug(LOG_TAG, "Game Records, no history file found");
                return false;
            }
            try {
                hasRead = parseHistory(fileEntry, records);
            } catch (IOException | RuntimeException e) {
                DalvolinLog.error("", "", e);
                hasRead = false;
            } finally {
                fileEntry.delete();
            }
            return hasRead;
        }

        /**
         * Only the first gameInfoList key is processed. The method returns right after it without
         * consuming the rest of the object, and reports true only if records is non-empty
         * afterwards.
         */
        private static boolean parseHistory(FileEntry fileEntry, List<Record> records) throws IOException {
            InputStreamReader reader = new InputStreamReader(fileEntry.openInput());
            JsonReader jsonReader = new JsonReader(reader);
            try {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    // field: gameInfoList
                    if ("gameInfoList".equals(jsonReader.nextName())) {
                        readPackageNames(jsonReader, records);
                        return !records.isEmpty();
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            } finally {
                CommonUtils.closeQuietly(jsonReader);
            }
            return false;
        }

        /**
         * 读取文件中 gameInfoList 数组里每一项的 packageName
         *
         * @param jsonReader 要读取JSON字段的 {@link JsonReader} 对象
         * @param records    保存结果的列表
         */
        private static void readPackageNames(JsonReader jsonReader, List<Record> records) throws IOException {
            // Each array item must be an object. Its packageName is added and every other field is
            // skipped.
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String fieldName = jsonReader.nextName();
                    // field: packageName
                    if ("packageName".equals(fieldName)) {
                        addIfAbsent(records, JsonStrings.readString(jsonReader));
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            }
            jsonReader.endArray();
        }

        /**
         * 如果这个 packageName 不存在于列表中，把它加入进去
         *
         * @param records     待操作的列表
         * @param packageName 要添加的 packageName
         */
        private static void addIfAbsent(List<Record> records, String packageName) {
            // 必须不能为空
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // 必须不存在于列表中
            for (Record r : records) {
                if (r.packageName.equals(packageName)) {
                    return;
                }
            }
            // Migrated entries join the sorted group with ordinal 1000, no server location, and no
            // acceleration time.
            records.add(new Record(packageName, null, 0, false, false, 1000, true));
        }
    }
}
