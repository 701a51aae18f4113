/*
 * Makes the two-argument setCurrentItem jump without page animation by always passing false to the
 * parent NoScrollViewPager, whatever smoothScroll asks.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 无动画、无手势切换的ViewPager
 */
public class NoScrollAndAnimationViewPager extends NoScrollViewPager {

	public NoScrollAndAnimationViewPager(Context context) {
		super(context);
	}

	public NoScrollAndAnimationViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, false);
	}
}
