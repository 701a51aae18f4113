package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's feedback records of this run (oldest first), each with whether it has been read.
 */
public enum FeedbackManager {
    INSTANCE;

    /** One feedback entry: its text and when it was made. */
    public static final class Record {
        @NonNull
        public final String content;
        public final long time;
        boolean read;

        public Record(@NonNull String content, long time) {
            this.content = content;
            this.time = time;
        }
    }

    private final List<Record> records = new ArrayList<>();

    /** A copy of the records, oldest first. */
    @NonNull
    public synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    public synchronized void markAllRead() {
        for (Record record : records) {
            record.read = true;
        }
    }
}
