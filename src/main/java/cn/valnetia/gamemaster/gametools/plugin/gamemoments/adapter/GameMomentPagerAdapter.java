/*
 * Fragment pager adapter that keeps currentFragment in step with the page the pager marks as
 * primary. setPrimaryItem stores the new fragment before handing off to the base class, and skips
 * both when the same fragment is reported again.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.valnetia.gamemaster.ui.FragmentAdapter;

public class GameMomentPagerAdapter extends FragmentAdapter {
    public GameMomentPagerAdapter(FragmentManager fm, SparseArray<Fragment> fragmentArray, int behavior) {
        super(fm, fragmentArray, behavior);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (currentFragment == object) {
            return;
        }
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
