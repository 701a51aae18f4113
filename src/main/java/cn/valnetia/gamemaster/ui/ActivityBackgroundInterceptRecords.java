/*
 * Shows the list of intercepted background actions. loadRecords fetches records from
 * InterceptManager: all records when the launching intent has a true "debug" extra, otherwise the
 * current ones. It sorts them with RecordOrderComparator and builds a matching icons list through
 * loadIcons. It then either installs a RecordListAdapter or tells the existing adapter that its
 * data changed. A null or empty result clears icons and the adapter and shows an empty hint
 * instead, and onCreate sets the title and runs the load once.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.InterceptManager;
import cn.valnetia.gamemaster.data.InterceptRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActivityBackgroundInterceptRecords extends BaseLayoutActivity {
    List icons;
    List records;

    /**
     * Appends exactly one entry to icons for each record, in record order, so icons stays
     * index-aligned with records. A record whose package is not among the installed applications
     * gets a null icon. Every record scans the whole installed list, so the cost grows with
     * records times installed apps.
     */
    private static void loadIcons(Context context, List icons, List records) {
        PackageManager pm = context.getPackageManager();
        List installedApplications = pm.getInstalledApplications(8192);
        Iterator recordsIter = records.iterator();
        while (recordsIter.hasNext()) {
            InterceptRecord record = (InterceptRecord) recordsIter.next();
            Drawable icon = null;
            Iterator installedIter = installedApplications.iterator();
            while (true) {
                if (!installedIter.hasNext()) {
                    break;
                }
                ApplicationInfo app = (ApplicationInfo) installedIter.next();
                if (record.getPackageName().equals(app.packageName)) {
                    icon = app.loadIcon(pm);
                    break;
                }
            }
            icons.add(icon);
        }
    }

    private void loadRecords() {
        boolean showAllRecords = getIntent().getBooleanExtra("debug", false);
        InterceptManager im = InterceptManager.getInstance();
        records = showAllRecords ? im.getAllRecords(this) : im.getRecords();
        if (records == null || records.isEmpty()) {
            icons = null;
            listView.setAdapter(null);
            showEmptyHint("\u5f53\u524d\u6ca1\u6709\u62e6\u622a\u8bb0\u5f55");
            return;
        }
        // Sorting happens before the icons are loaded so that each icon lands at the same index as
        // its sorted record.
        Collections.sort(records, new RecordOrderComparator(this));
        if (icons == null) {
            icons = new ArrayList(records.size());
        }
        loadIcons(this, icons, records);
        ListAdapter adapter = listView.getAdapter();
        // The adapter is created only on the first load; later loads keep it and just notify it of
        // the new data.
        if (adapter == null) {
            listView.setAdapter(new RecordListAdapter(this));
        } else {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.accelerate_background_action_intercept);
        loadRecords();
    }
}
