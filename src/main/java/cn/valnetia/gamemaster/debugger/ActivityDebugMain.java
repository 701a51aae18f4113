/*
 * Hosts the debug screens as swipeable tabs in a ViewPager. The nested adapter reads a fixed,
 * ordered table of fragment classes. It creates each page's fragment by reflection when the pager
 * asks for it. Each tab's label is either the title given in the table or the page's one-based
 * position.
 */
package cn.valnetia.gamemaster.debugger;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;

import dalvolin.logging.SdkLog;

/**
 * 调试界面
 */
public class ActivityDebugMain extends FragmentActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_main);
        viewPager = findViewById(R.id.view_pager);
        // The support fragment manager owns the page fragments that the adapter creates, so they
        // follow this activity's lifecycle.
        viewPager.setAdapter(new DebugPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Pairs a page's fragment class with an optional tab title; a null title means the adapter
     * shows a position number instead.
     */
    private static class DebugPageEntry {

        public final Class<? extends Fragment> pageClass;
        public final String pageTitle;

        public DebugPageEntry(Class<? extends Fragment> pageClass) {
            this(pageClass, null);
        }

        public DebugPageEntry(Class<? extends Fragment> pageClass, String title) {
            this.pageClass = pageClass;
            this.pageTitle = title;
        }
    }

    private static class DebugPagerAdapter extends FragmentPagerAdapter {

        /**
         * The order of this array is the tab order. Only the fifth entry has a fixed title; the
         * others are labelled by number.
         */
        private static final DebugPageEntry[] pages = new DebugPageEntry[]{
                new DebugPageEntry(FragmentDebug00.class),
                new DebugPageEntry(FragmentDebug01.class),
                new DebugPageEntry(FragmentDebug02.class),
                new DebugPageEntry(FragmentDebug03.class),
                new DebugPageEntry(FragmentDebug04.class, "Qos"),
                new DebugPageEntry(FragmentDebug05.class),
                new DebugPageEntry(FragmentDebug06.class),
                new DebugPageEntry(FragmentDebug07.class)
        };

        public DebugPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Fragment getItem(int position) {
            DebugPageEntry entry = pages[position];
            try {
                // Reflection needs a public no-argument constructor on each page class. If
                // creation fails, the exception is logged and null is returned to the pager.
                return entry.pageClass.getConstructor().newInstance();
            } catch (Exception e) {
                SdkLog.logException(e, "");
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = pages[position].pageTitle;
            // A page with no title is labelled with its one-based position as two digits, so
            // position 0 shows "01" and position 7 shows "08"; position 4 shows "Qos".
            return title == null ? String.format("%02d", position + 1) : title;
        }
    }
}
