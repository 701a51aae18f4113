/*
 * Adapts the intercept records list: each row reads the record and the icon at the same position
 * from the activity's records and icons lists, which the adapter reads live on every call rather
 * than copying. The label helper is shared with RecordOrderComparator, so sorting and display use
 * the same names.
 */
package cn.valnetia.gamemaster.ui;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.InterceptRecord;

/**
 * Rows of the intercept records screen, read from the activity's records and icons (same index).
 */
class RecordListAdapter extends BaseAdapter {

    private final ActivityBackgroundInterceptRecords activity;

    RecordListAdapter(ActivityBackgroundInterceptRecords activity) {
        this.activity = activity;
    }

    /**
     * The app's label, or the package name when the app is not installed.
     */
    static String appLabel(PackageManager pm, String packageName) {
        // Label lookup needs the installed application info; a missing package throws
        // NameNotFoundException and falls back to the package name itself.
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    @Override
    public int getCount() {
        // A null records list counts as zero rows rather than failing.
        return activity.records == null ? 0 : activity.records.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise inflates a new one without attaching
        // it to the parent.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.intercept_record_item, parent, false);
        InterceptRecord record = (InterceptRecord) getItem(position);
        // Icons are looked up by the same position as records, so the two lists must stay in step;
        // a null entry falls back to the platform default app icon.
        Drawable icon = (Drawable) activity.icons.get(position);
        ImageView iconView = view.findViewById(R.id.intercept_record_icon);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        ((TextView) view.findViewById(R.id.intercept_record_name))
                .setText(appLabel(activity.getPackageManager(), record.getPackageName()));
        ((TextView) view.findViewById(R.id.intercept_record_count))
                .setText(activity.getString(R.string.intercept_record_count, record.getCount()));
        return view;
    }
}
