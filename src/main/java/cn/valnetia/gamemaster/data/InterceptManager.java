/*
 * Serves intercept records from two places: an in-memory list guarded by a lock and handed out as
 * copies, and the "intercept_records" preferences, which are read in full on every getAllRecords
 * call.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Background-action intercept records: the current acceleration's records in memory, and all
 * records kept in the "intercept_records" preferences (package name to count).
 */
public class InterceptManager {

    private static final InterceptManager instance = new InterceptManager();

    private final List<InterceptRecord> records = new ArrayList<>();

    public static InterceptManager getInstance() {
        return instance;
    }

    public synchronized List<InterceptRecord> getRecords() {
        // The copy is taken under the lock, so callers can iterate it while the list itself
        // changes.
        return new ArrayList<>(records);
    }

    public List<InterceptRecord> getAllRecords(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("intercept_records", Context.MODE_PRIVATE);
        List<InterceptRecord> all = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Values stored as anything other than Integer are skipped, and the list order follows
            // the preferences map, so it is not fixed.
            if (entry.getValue() instanceof Integer) {
                all.add(new InterceptRecord(entry.getKey(), (Integer) entry.getValue()));
            }
        }
        return all;
    }
}
