/*
 * A ViewPager that always switches pages without animation: both setCurrentItem overloads forward
 * with smoothScroll set to false.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class NoScrollAnimViewPager extends ViewPager {

    public NoScrollAnimViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollAnimViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The caller's smoothScroll flag is ignored.
        super.setCurrentItem(item, false);
    }
}
