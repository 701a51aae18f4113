/*
 * Keeps one new-user task record per user id in a shared static list and persists that whole list
 * as a JSON array in the app data file "new_user_task_info". getRecord is the entry point: it
 * loads the file only while the list is empty, then returns the matching record or appends a fresh
 * one. Each record mutator that changes a value rewrites the entire file through saveRecords, so
 * any change to one user saves every user. An empty list is never written, so the previous file
 * contents stay on disk.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import cn.valnetia.gamemaster.debugger.DebugFlags;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.FileUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class NewUserTaskRecords {
    private static Context appContext;
    /**
     * Shared by every record's setters and by load, save and lookup; nothing here synchronizes
     * access to it.
     */
    static final List<UserTaskRecord> records = new ArrayList<>();

    public static class UserTaskRecord {
        private String userId;
        private boolean startAccel;
        private boolean accelTimeEnough;
        private boolean stopAccel;
        private boolean autoRemindFinished;
        /**
         * Records built by the no-argument constructor start with this state, all flags false, day
         * 0 and a count of 0.
         */
        private NewUserTaskState state = NewUserTaskState.NEW_USER_TASK_STATE_UNKNOWN;
        private int lastAutoRemindDay = 0;
        /** Accelerations started while the task runs. */
        private int accelCount;

        /**
         * Used only by getRecord, which assigns the user id right after creating it.
         */
        private UserTaskRecord() {

        }

        /**
         * accelCount is not a parameter, so loadRecords assigns it separately after construction.
         */
        public UserTaskRecord(String userId, NewUserTaskState state, boolean startAccel, boolean accelTimeEnough, boolean stopAccel, int lastAutoRemindDay, boolean autoRemindFinished) {
            this.userId = userId;
            this.state = state;
            this.startAccel = startAccel;
            this.accelTimeEnough = accelTimeEnough;
            this.stopAccel = stopAccel;
            this.lastAutoRemindDay = lastAutoRemindDay;
            this.autoRemindFinished = autoRemindFinished;
        }

        public String getUserId() {
            return this.userId;
        }

        /**
         * Saves and returns true only when the id actually differs; setting the same id again
         * writes nothing.
         */
        public boolean setUserId(String userId) {
            if (!StringUtils2.isEqual((CharSequence) userId, (CharSequence) this.userId)) {
                this.userId = userId;
                NewUserTaskRecords.saveRecords();
                return true;
            }
            return false;
        }

        /**
         * Returns false without saving when the state is unchanged, so callers can use the result
         * to tell whether a transition happened.
         */
        public boolean setState(NewUserTaskState state) {
            if (this.state.equals(state)) {
                return false;
            }
            this.state = state;
            NewUserTaskRecords.saveRecords();
            return true;
        }

        public NewUserTaskState getState() {
            return this.state;
        }

        public boolean isStartAccel() {
            return this.startAccel;
        }

        /**
         * One-way latch: the first call sets the flag, saves and returns true, and every later
         * call returns false; no method clears it again.
         */
        public boolean markStartAccel() {
            if (this.startAccel) {
                return false;
            }
            this.startAccel = true;
            NewUserTaskRecords.saveRecords();
            return true;
        }

        public boolean isAccelTimeEnough() {
            return this.accelTimeEnough;
        }

        public boolean markAccelTimeEnough() {
            if (this.accelTimeEnough) {
                return false;
            }
            this.accelTimeEnough = true;
            NewUserTaskRecords.saveRecords();
            return true;
        }

        public boolean isStopAccel() {
            return this.stopAccel;
        }

        public boolean markStopAccel() {
            if (this.stopAccel) {
                return false;
            }
            this.stopAccel = true;
            NewUserTaskRecords.saveRecords();
            return true;
        }

        public int getLastAutoRemindDay() {
            return this.lastAutoRemindDay;
        }

        /**
         * Saves only on a change; for example, moving the day from 3 to 4 returns true, and
         * setting 4 again returns false.
         */
        public boolean setLastAutoRemindDay(int day) {
            if (this.lastAutoRemindDay == day) {
                return false;
            }
            this.lastAutoRemindDay = day;
            NewUserTaskRecords.saveRecords();
            return true;
        }

        /** Counts one more acceleration; save() persists it. */
        public void addAccelCount() {
            this.accelCount++;
        }

        public void save() {
            NewUserTaskRecords.saveRecords();
        }

        public boolean isAutoRemindFinished() {
            return this.autoRemindFinished;
        }

        public boolean markAutoRemindFinished() {
            if (this.autoRemindFinished) {
                return false;
            }
            this.autoRemindFinished = true;
            NewUserTaskRecords.saveRecords();
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o == this) {
                return true;
            }
            if (!(o instanceof UserTaskRecord)) {
                return false;
            }
            UserTaskRecord t = (UserTaskRecord) o;
            // The comparison covers the user id, the state, the four flags and the remind day;
            // accelCount is not part of it.
            if (t.startAccel != this.startAccel || t.accelTimeEnough != this.accelTimeEnough || t.stopAccel != this.stopAccel || t.autoRemindFinished != this.autoRemindFinished || t.lastAutoRemindDay != this.lastAutoRemindDay || !t.state.equals(this.state) || !StringUtils2.isEqual((CharSequence) t.userId, (CharSequence) this.userId)) {
                return false;
            }
            return true;
        }
    }

    public enum NewUserTaskState {
        NEW_USER_TASK_STATE_UNKNOWN,
        NEW_USER_TASK_STATE_INCOMPLETE,
        NEW_USER_TASK_STATE_COMPLETED;

        /**
         * Maps a stored ordinal back to a constant by scanning values(); for example, 2 gives
         * COMPLETED, while 5 or -1 fall back to UNKNOWN, so a bad value in the file never throws
         * here.
         */
        public static NewUserTaskState fromOrdinal(int ordinal0) {
            for (NewUserTaskState v : NewUserTaskState.values()) {
                if (v.ordinal() == ordinal0) {
                    return v;
                }
            }
            return NEW_USER_TASK_STATE_UNKNOWN;
        }
    }

    static void loadRecords() {
        // Clearing first makes a reload replace the list rather than append to it; when the file
        // is missing, the list stays empty.
        records.clear();
        byte[] data = FileUtils.readFileBytesSafe(AppDirectories.getDataFile("new_user_task_info"));
        if (data == null) {
            DebugFlags.log("DalvolinUser", "Load new task info : null");
            return;
        }
        // Decodes with the platform default charset, which matches the getBytes() call saveRecords
        // uses when writing.
        JsonReader jsonReader = new JsonReader(new StringReader(new String(data)));
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                // Defaults are reset for each array element, so a key missing from one object
                // takes its default value rather than a value from the previous object.
                NewUserTaskState newUserTaskState = NewUserTaskState.NEW_USER_TASK_STATE_UNKNOWN;
                boolean startAccel = false;
                boolean accelTimeEnough = false;
                boolean stopAccel = false;
                int lastAutoRemindDay = 0;
                boolean autoRemindFinished = false;
                int accelCount = 0;
                String userId = null;
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    switch (jsonReader.nextName()) {
                        case "user_id":
                            userId = jsonReader.nextString();
                            break;
                        case "task_state":
                            newUserTaskState = NewUserTaskState.fromOrdinal(jsonReader.nextInt());
                            break;
                        case "start_accel":
                            startAccel = jsonReader.nextBoolean();
                            break;
                        case "accel_time_enough":
                            accelTimeEnough = jsonReader.nextBoolean();
                            break;
                        case "stop_accel":
                            stopAccel = jsonReader.nextBoolean();
                            break;
                        case "last_auto_remind_day":
                            lastAutoRemindDay = jsonReader.nextInt();
                            break;
                        case "auto_remind_finished":
                            autoRemindFinished = jsonReader.nextBoolean();
                            break;
                        case "accel_count":
                            accelCount = jsonReader.nextInt();
                            break;
                        default:
                            // Unknown keys are skipped, so files that carry extra fields still
                            // load.
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
                UserTaskRecord record = new UserTaskRecord(userId, newUserTaskState, startAccel, accelTimeEnough, stopAccel, lastAutoRemindDay, autoRemindFinished);
                record.accelCount = accelCount;
                records.add(record);
            }
            jsonReader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(jsonReader);
        }
    }

    static void saveRecords() {
        // Returning here means that reaching an empty list never truncates the stored file.
        if (records.isEmpty()) {
            DebugFlags.log("DalvolinUser", "NewUserTaskInfos save , data is empty");
            return;
        }
        // The initial capacity is only a size hint of 512 characters per record; the buffer grows
        // as needed.
        StringWriter sw = new StringWriter(records.size() * 512);
        JsonWriter jsonWriter = new JsonWriter(sw);
        try {
            jsonWriter.beginArray();
            for (UserTaskRecord record : records) {
                jsonWriter.beginObject();
                jsonWriter.name("user_id").value(record.getUserId());
                // The state is stored by ordinal, so reordering the enum constants would change
                // the meaning of existing files.
                jsonWriter.name("task_state").value(record.getState().ordinal());
                jsonWriter.name("start_accel").value(record.isStartAccel());
                jsonWriter.name("accel_time_enough").value(record.isAccelTimeEnough());
                jsonWriter.name("stop_accel").value(record.isStopAccel());
                jsonWriter.name("last_auto_remind_day").value(record.getLastAutoRemindDay());
                jsonWriter.name("auto_remind_finished").value(record.isAutoRemindFinished());
                jsonWriter.name("accel_count").value(record.accelCount);
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(jsonWriter);
        }
        // The file is written from the buffered string after the writer is closed, replacing the
        // whole file on every save.
        FileUtils.writeFile(AppDirectories.getDataFile("new_user_task_info"), sw.toString().getBytes());
    }

    public static UserTaskRecord getRecord(Context context, String userId) {
        // A null context is tolerated; only a non-null one updates the stored application context.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // A null or empty id returns null before any loading, so no record is ever created for an
        // empty user.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // Lazy load: while the list is empty, including after a file that held no records, each
        // call reads the file again.
        if (records.isEmpty()) {
            loadRecords();
        }
        for (UserTaskRecord r : records) {
            if (userId.equals(r.getUserId())) {
                return r;
            }
        }
        UserTaskRecord r2 = new UserTaskRecord();
        // The record is added before its id is set, so the save that setUserId performs on a
        // changed id already includes the new entry.
        records.add(r2);
        r2.setUserId(userId);
        return r2;
    }
}
