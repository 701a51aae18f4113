/*
 * Sorts intercept records by count from most to least, then by app label ignoring case; labels
 * come from the list's own lookup, so an uninstalled app sorts by its package name.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.valnetia.gamemaster.data.InterceptRecord;

import java.util.Comparator;

/**
 * Orders intercept records: most intercepts first, equal counts by the app's label.
 */
class RecordOrderComparator implements Comparator<InterceptRecord> {

    private final PackageManager packageManager;

    RecordOrderComparator(Context context) {
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int compare(InterceptRecord a, InterceptRecord b) {
        if (a.getCount() != b.getCount()) {
            // For a count of 3 against 7, this gives 7 - 3 = 4, which is positive, so the record
            // with 7 comes first.
            return b.getCount() - a.getCount();
        }
        return RecordListAdapter.appLabel(packageManager, a.getPackageName())
                .compareToIgnoreCase(RecordListAdapter.appLabel(packageManager, b.getPackageName()));
    }
}
