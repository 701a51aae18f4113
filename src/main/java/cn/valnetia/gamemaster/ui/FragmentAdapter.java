/*
 * Keeps the fragments of a ViewPager in a SparseArray by position and tracks which one is the
 * primary page.
 */
package cn.valnetia.gamemaster.ui;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragmentAdapter extends FragmentPagerAdapter {
    /**
     * Positions are the keys. instantiateItem overwrites each entry with the fragment the
     * FragmentManager actually attached, which can be a restored instance rather than the one
     * getItem returned.
     */
    public final SparseArray<Fragment> fragments;

    public Fragment currentFragment;

    public FragmentAdapter(FragmentManager fragmentManager,
                           SparseArray<Fragment> fragments, int defIndex) {
        super(fragmentManager);
        this.fragments = fragments;
        // Null if defIndex has no entry; it is replaced by setPrimaryItem once the pager settles
        // on a page.
        this.currentFragment = fragments.get(defIndex);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        fragments.put(position,fragment);

        return fragment;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if(currentFragment == object)
            return;

        currentFragment = (Fragment) object;
    }
}
