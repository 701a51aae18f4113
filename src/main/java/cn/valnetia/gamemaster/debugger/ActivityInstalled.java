/*
 * Lists the installed applications on two swipeable tabs, one for ordinary apps and one for system
 * apps. At creation it queries the package manager once and splits each app into a tab by uid and
 * system flag. Each list is sorted by uid, then label, then package name, and gets its own
 * adapter. The pager adapter adds each tab's prebuilt ListView to the pager and removes it again.
 * A transformer scales pages down while they are swiped.
 */
package cn.valnetia.gamemaster.debugger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityBase;

import com.dalvolin.common.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示已安装程序到界面
 */
public class ActivityInstalled extends ActivityBase {

    /**
     * 创建各页签，并填入已安装的应用程序
     *
     * @return 各页签
     */
    @NonNull
    private TabHolder[] buildTabs() {
        // The tabs are created before the query so that a failed or empty query still returns both
        // tabs. In that case their ListViews have no adapter and show nothing.
        TabHolder[] tabs = new TabHolder[]{
                new TabHolder(this, "General"),
                new TabHolder(this, "System"),
        };
        PackageManager pm = this.getPackageManager();
        List<ApplicationInfo> installedApps;
        try {
            // If this throws a RuntimeException, the method stops here and returns the tabs
            // without lists.
            installedApps = pm.getInstalledApplications(0);
        } catch (RuntimeException ignored) {
            return tabs;
        }
        if (installedApps == null || installedApps.size() == 0) {
            return tabs;
        }
        List<AppInfo> result0 = new ArrayList<>(64);
        List<AppInfo> result1 = new ArrayList<>(64);
        for (ApplicationInfo info : installedApps) {
            String appName = info.loadLabel(pm).toString();
            AppInfo appInfo = new AppInfo(info.packageName, appName, info.uid);
            // An app goes to the System tab if its uid is not an app uid or its system flag is
            // set. Only apps that pass both tests go to the General tab.
            if (!CommonUtils.isAppUid(info.uid) || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                result1.add(appInfo);
            } else {
                result0.add(appInfo);
            }
        }
        // One comparator instance is shared by both sorts because it keeps no state.
        Comparator<AppInfo> comparator = new AppComparator();
        Collections.sort(result0, comparator);
        Collections.sort(result1, comparator);
        tabs[0].listView.setAdapter(new AppListAdapter(this, result0));
        tabs[1].listView.setAdapter(new AppListAdapter(this, result1));
        return tabs;
    }

    /*========================= Overrides =============================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabPagerAdapter(buildTabs()));
        viewPager.setPageTransformer(false, new ZoomPageTransformer());
    }

    /*========================= Class/Interface =============================*/

    private static class TabHolder {

        /**
         * Label shown on this tab by the pager.
         */
        final String title;

        /**
         * Created once per tab and kept for the activity's life. The pager adds it to and removes
         * it from its container rather than rebuilding it.
         */
        final ListView listView;

        TabHolder(Context context, String title) {
            this.title = title;
            this.listView = new ListView(context);
        }
    }

    private static class TabPagerAdapter extends PagerAdapter {

        @NonNull
        private final TabHolder[] tabs;

        private TabPagerAdapter(@NonNull TabHolder[] tabs) {
            this.tabs = tabs;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the holder keeps the ListView, so instantiateItem can add
            // the same view again.
            container.removeView(tabs[position].listView);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position].title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListView v = tabs[position].listView;
            // The list fills the whole page.
            container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the ListView itself, so matching is done
            // by identity.
            return view == object;
        }
    }

    private static class ZoomPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Both branches equal 1 - |position|. A centred page (position 0) stays full size, and
            // pages at 0.5 or -0.5 are drawn at half size.
            final float absPos = position >= 0 ? 1.0f - position : 1.0f + position;
            page.setScaleX(absPos);
            page.setScaleY(absPos);
        }
    }

    /**
     * 应用信息
     */
    private static class AppInfo {

        /**
         * 包名
         */
        final String packageName;

        /**
         * 程序名
         */
        final String label;

        /**
         * 用户ID
         */
        final int uid;

        AppInfo(String packageName, String label, int uid) {
            this.packageName = packageName;
            this.label = label;
            this.uid = uid;
        }
    }

    private static class AppComparator implements Comparator<AppInfo> {

        @Override
        public int compare(AppInfo appInfo1, AppInfo appInfo2) {
            // Ordered by uid first, so uid 10020 sorts before 10050. Equal uids, such as apps
            // sharing one, fall back to the label and then the package name.
            int ret = appInfo1.uid - appInfo2.uid;
            if (ret == 0) {
                ret = appInfo1.label.compareTo(appInfo2.label);
                if (ret == 0) {
                    ret = appInfo1.packageName.compareTo(appInfo2.packageName);
                }
            }
            return ret;
        }
    }

    private static class AppListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private final List<AppInfo> items;

        public AppListAdapter(Context context, List<AppInfo> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private static class AppViewHolder {

            final TextView labelView;
            final TextView packageView;
            final TextView uidView;

            AppViewHolder(View parent) {
                labelView = parent.findViewById(R.id.text_app_label);
                packageView = parent.findViewById(R.id.text_package_name);
                uidView = parent.findViewById(R.id.text_uid);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // A new row is inflated only when no recycled view is given. Its holder is stored in
            // the tag so later rebinds skip the findViewById lookups.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_installed, parent, false);
                holder = new AppViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            AppInfo info = this.items.get(position);
            holder.labelView.setText(info.label);
            holder.packageView.setText(info.packageName);
            // The uid is turned into text first; an int passed to setText would be taken as a
            // string resource id.
            holder.uidView.setText(String.valueOf(info.uid));
            return convertView;
        }
    }
}
