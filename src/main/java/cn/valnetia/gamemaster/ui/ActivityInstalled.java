/*
 * Shows the installed applications on two swipeable pages, each a list. buildTabs queries the
 * package manager once and splits every app between two lists with one test. It sorts each list by
 * uid, then label, then package name, and binds it through an AppListAdapter to the ListView owned
 * by the matching Tab. TabPagerAdapter serves those ListViews as pages, and DepthPageTransformer
 * shrinks each page as it moves away from the center.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;

import com.dalvolin.common.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 已安装程序的清单
 */
public class ActivityInstalled extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // The tabs are built and their lists filled before the adapter is set, so the first pages
        // the pager shows already have their data.
        Tab[] tabs = buildTabs();
        viewPager.setAdapter(new TabPagerAdapter(tabs));
        viewPager.setPageTransformer(false, new DepthPageTransformer());
    }

    /**
     * Always returns two tabs, labelled General and System, and the code below relies on indexes 0
     * and 1. Both ListViews exist before the query runs. If the package manager returns null or an
     * empty list, both tabs still appear but show no rows, because no adapter is ever set on them.
     */
    private Tab[] buildTabs() {
        Tab[] result = new Tab[]{
                new Tab(this, "General"),
                new Tab(this, "System")
        };
        PackageManager packageManager = getPackageManager();
        // Flag 0 asks for no extra metadata, and the result is not filtered here; the split
        // happens in the loop below.
        List<ApplicationInfo> allApps = packageManager.getInstalledApplications(0);
        if (allApps == null || allApps.size() == 0) {
            return result;
        }

        // A capacity of 64 only presizes the backing arrays; both lists grow past it as needed.
        List<AppInfo> general = new ArrayList<AppInfo>(64);
        List<AppInfo> system = new ArrayList<AppInfo>(64);
        for (ApplicationInfo appInfo : allApps) {
            // The label is loaded once per app and stored, so sorting and every later row bind
            // reuse the same string.
            String label = appInfo.loadLabel(packageManager).toString();
            AppInfo item = new AppInfo(appInfo.packageName, label, appInfo.uid);
            // The first tab gets only apps whose uid passes CommonUtils.isApplicationUid and that lack
            // FLAG_SYSTEM. Failing either test puts an app in the second tab.
            if (CommonUtils.isApplicationUid(appInfo.uid) && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                general.add(item);
            } else {
                system.add(item);
            }
        }
        // One comparator instance serves both sorts because it keeps no state between calls.
        AppInfoComparator comparator = new AppInfoComparator();
        Collections.sort(general, comparator);
        Collections.sort(system, comparator);

        result[0].listView.setAdapter(new AppListAdapter(this, general));
        result[1].listView.setAdapter(new AppListAdapter(this, system));

        return result;
    }

    /**
     * This is a raw Comparator, so compare casts both arguments and only works on AppInfo
     * elements.
     */
    private static class AppInfoComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareApps((AppInfo) lhs, (AppInfo) rhs);
        }

        /**
         * The sign of the uid difference decides first. For example, uids 10050 and 10012 give 38,
         * so the 10012 app sorts first. Apps that share a uid fall through to a case-sensitive
         * label comparison, and then to the package name.
         */
        public int compareApps(AppInfo lhs, AppInfo rhs) {
            int result = lhs.uid - rhs.uid;
            if (result == 0) {
                result = lhs.label.compareTo(rhs.label);
                if (result == 0) {
                    result = lhs.packageName.compareTo(rhs.packageName);
                }
            }
            return result;
        }
    }

    private static class DepthPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // This equals 1 minus the absolute offset. The centered page (0) keeps scale 1, a page
            // half off-screen (0.5 or -0.5) scales to 0.5, and a page fully off-screen (1 or -1)
            // scales to 0.
            float dimVal = position >= 0 ? 1.0f - position : 1.0f + position;
            view.setScaleX(dimVal);
            view.setScaleY(dimVal);
        }
    }

    /**
     * Pairs a page title with a ListView created once per tab. The pager adds and removes this
     * same instance, so the adapter set in buildTabs stays attached to it.
     */
    private static class Tab {
        final String label;
        final ListView listView;

        Tab(Context context, String label) {
            this.label = label;
            this.listView = new ListView(context);
        }
    }

    private static class TabPagerAdapter extends PagerAdapter {

        @NonNull
        private final Tab[] tabs;

        private TabPagerAdapter(@NonNull Tab[] tabs) {
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, and isViewFromObject matches it by
            // identity.
            ListView view = tabs[position].listView;
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in tabs, and instantiateItem re-adds that same
            // instance if the page comes back.
            container.removeView(tabs[position].listView);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position].label;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private static class AppInfo {
        final int uid;
        final String packageName;
        final String label;

        AppInfo(String packageName, String label, int uid) {
            this.packageName = packageName;
            this.label = label;
            this.uid = uid;
        }
    }

    private static class AppListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private final List<AppInfo> apps;

        public AppListAdapter(Context context, List<AppInfo> apps) {
            this.inflater = LayoutInflater.from(context);
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        /**
         * A recycled convertView already carries the ViewHolder set as its tag when it was
         * inflated here, so the findViewById lookups run only once per row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View result;
            if (convertView == null) {
                result = inflater.inflate(R.layout.item_installed, parent, false);
                viewHolder = new ViewHolder(result);
                result.setTag(viewHolder);
            } else {
                result = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppInfo appInfo = apps.get(position);
            viewHolder.appLabelView.setText(appInfo.label);
            viewHolder.packageNameView.setText(appInfo.packageName);
            // The uid is shown as a plain decimal number, for example 10050.
            viewHolder.uidView.setText(Integer.toString(appInfo.uid));
            return result;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id. This matches the data because apps is not modified
            // after construction.
            return position;
        }

        private static class ViewHolder {
            final TextView appLabelView;
            final TextView packageNameView;
            final TextView uidView;

            ViewHolder(View view) {
                this.appLabelView = view.findViewById(R.id.text_app_label);
                this.packageNameView = view.findViewById(R.id.text_package_name);
                this.uidView = view.findViewById(R.id.text_uid);
            }
        }
    }
}
