/*
 * Shows a three-page welcome guide whose bottom layout depends on whether the user is registered.
 * setupGuide picks a GuideStep subclass, which inflates its layout into a ViewStub and binds its
 * views. It then attaches a ViewPager whose page events are forwarded to that step. The step fades
 * the dots in step with scrolling and shows its navigation view only on the last page; tapping
 * that view opens ActivityMain and finishes the guide.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.statistic.Statistic.Event;
import cn.valnetia.gamemaster.tools.LoginLauncher;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * 注册启动页.
 */

public class ActivityGuider extends Activity {

	/** 引导步骤 */
	private GuideStep guideStep;

	/** 是否从调试入口进入 */
	private boolean fromDebug;

	/**
	 * Extras are added only when true; onCreate reads a missing extra as false.
	 */
	public static void start(Context context, boolean isRegistered, boolean fromDebug) {
		Intent intent = new Intent(context, ActivityGuider.class);
		if (isRegistered) {
			intent.putExtra("cn.valnetia.gamemaster.guide.is.user.registered", true);
		}
		if (fromDebug) {
			intent.putExtra("cn.valnetia.gamemaster.guide.from.debug", true);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		Intent intent = getIntent();
		fromDebug = intent.getBooleanExtra("cn.valnetia.gamemaster.guide.from.debug", false);
		boolean isRegistered = intent.getBooleanExtra("cn.valnetia.gamemaster.guide.is.user.registered", false);
		setupGuide(isRegistered);
	}

	@Override
	public void onBackPressed() {
		// Only when opened from the debug entry does back close the guide; otherwise the task
		// moves to the background and the guide stays.
		if (fromDebug) {
			super.onBackPressed();
		} else {
			// 行为等同Home键
			moveTaskToBack(true);
		}
	}

	private void setupGuide(boolean isRegistered) {
		// 创建步骤
		guideStep = isRegistered ? new RegisteredGuideStep() : new UnregisteredGuideStep();
		// 生成UI布局
		guideStep.inflateGuide((ViewStub) findViewById(R.id.guide_stub));

		// ViewPager处理
		ViewPager viewPager = findViewById(R.id.guide_viewpager);
		// The adapter builds all pages up front, so the step's dot count and the page count must
		// stay equal.
		viewPager.setAdapter(new GuidePagerAdapter(getLayoutInflater(), viewPager));
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	private abstract class GuideStep {

		private DotIndicator dotIndicator;

		/** 当前页面 */
		private int currentPage;

		/**
		 * Called once from setupGuide. bindViews must run before navigationView so subclasses have
		 * already set the view they return. The navigation view starts hidden until the last page
		 * is selected.
		 */
		final void inflateGuide(ViewStub guideStub) {

			currentPage = 0;
			guideStub.setLayoutResource(layoutResId());
			View rootView = guideStub.inflate();

			// 进行底部圆点指示器处理
			View dotListView = rootView.findViewById(R.id.guide_dot_list);
			// Exactly three dots, matching the three pages in GuidePagerAdapter. onPageSelected
			// treats the last dot as the last page.
			ImageView[] dotView = new ImageView[]{
					(ImageView) dotListView.findViewById(R.id.guide_dot_1),
					(ImageView) dotListView.findViewById(R.id.guide_dot_2),
					(ImageView) dotListView.findViewById(R.id.guide_dot_3)};
			dotIndicator = new DotIndicator(dotView);

			bindViews(rootView);

			View navigationView = navigationView();

			// With no navigation view, page changes only update the dots.
			if (navigationView == null) return;

			navigationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UiUtils.startActivity(ActivityGuider.this, ActivityMain.class);
					ActivityGuider.this.finish();
				}
			});
			navigationView.setVisibility(View.GONE);  // 初始时为不可视
		}

		final void onPageScrolled(int position, float positionOffset) {
			dotIndicator.updateDots(position, positionOffset);
		}

		final void onPageSelected(int position) {
			// 记录当前页面并进行切换动画
			currentPage = position;

			View navigationView = navigationView();
			if (navigationView == null) {
				return;
			}
			int oldVisibility = navigationView.getVisibility();
			// Visible only on the last index, 2 with three dots; the fade runs only when
			// visibility actually changes, so swiping between earlier pages leaves it alone.
			int visibility = position == dotIndicator.getDotCount() - 1 ? View.VISIBLE : View.GONE;
			if (oldVisibility == visibility) {
				return;
			}

			Animation anim = visibility == View.VISIBLE
					? AnimationUtils.loadAnimation(ActivityGuider.this, android.R.anim.fade_in)
					: AnimationUtils.loadAnimation(ActivityGuider.this, android.R.anim.fade_out);
			navigationView.startAnimation(anim);
			navigationView.setVisibility(visibility);
		}

		/** 返回对应的布局资源ID */
		protected abstract int layoutResId();

		/** 完成控件绑定、状态设置 */
		protected abstract void bindViews(View view);

		/** 返回提示文本或图标，用于最后一页跳转用 */
		protected abstract View navigationView();
	}

	private class RegisteredGuideStep extends GuideStep {

		private View goToMainView;

		@Override
		protected void bindViews(View v) {
			goToMainView = v.findViewById(R.id.img_guide_goto_main_page);
			// Hidden here as well as in inflateGuide; onPageSelected reveals it on the last page.
			goToMainView.setVisibility(View.GONE);
		}

		@Override
		protected View navigationView() {
			return goToMainView;
		}

		@Override
		protected int layoutResId() {
			return R.layout.activity_guide_registered;
		}
	}

	private class UnregisteredGuideStep extends GuideStep {

		private TextView enterMainText;

		@Override
		protected void bindViews(View decorView) {
			ImageView registerImgView = decorView.findViewById(R.id.img_guide_goto_register);
			enterMainText = decorView.findViewById(R.id.text_enter_main_page);

			// In the legacy UI the image goes straight to the main page and the text link is
			// hidden; otherwise the image opens the login flow and the underlined text becomes the
			// last-page navigation view.
			if (UiUtils.isLegacyUi()) {
				enterMainText.setVisibility(View.GONE);
				registerImgView.setImageResource(R.drawable.welcome_page_btn_activity_now_enter);
				registerImgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UiUtils.startActivity(ActivityGuider.this, ActivityMain.class);
						ActivityGuider.this.finish();
					}
				});
			} else {
				enterMainText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				registerImgView.setImageResource(R.drawable.welcome_page_btn_activity);
				registerImgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Statistic.reportEvent(ActivityGuider.this, Event.ACCOUNT_REGISTER_IN, "from welcomepage");
						LoginLauncher.launch(ActivityGuider.this, 1);
					}
				});
			}
		}

		@Override
		protected View navigationView() {
			// Returning null in the legacy UI makes GuideStep skip all navigation handling.
			return UiUtils.isLegacyUi() ? null : enterMainText;
		}

		@Override
		protected int layoutResId() {
			return R.layout.activity_guide_not_register;
		}
	}

	/**
	 * Sets dot alphas from ViewPager scroll progress so the highlight slides from the current dot
	 * to the next.
	 */
	private static class DotIndicator {

		private final ImageView[] dotViews;

		DotIndicator(ImageView[] dotViews) {
			this.dotViews = dotViews;
			// Starting at page 0 with no offset makes the first dot fully opaque and the rest 0.2.
			updateDots(0, 0);
		}

		void updateDots(int position, float positionOffset) {
			// The current dot fades from 1.0 to 0.2 and the next rises from 0.2 to 1.0 as offset
			// goes from 0 to 1. Example: position 0 with offset 0.5 gives variance 0.4, so dots 0
			// and 1 are both 0.6 and dot 2 stays 0.2.
			float variance = (1.0f - positionOffset) * 0.8f;
			float alpha;
			for (int i = 0; i < dotViews.length; ++i) {
				if (i == position) {
					alpha = 0.2f + variance;
				} else if (i == position + 1) {
					alpha = 1.0f - variance;
				} else {
					alpha = 0.2f;
				}
				dotViews[i].setAlpha(alpha);
			}
		}

		int getDotCount() {
			return dotViews.length;
		}
	}

	// 页面变化监听
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			guideStep.onPageScrolled(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			guideStep.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	// 页面适配器
	private class GuidePagerAdapter extends PagerAdapter {

		private final View[] pageViews;

		/**
		 * Inflates one page per image without attaching it, keeping the views for the adapter's
		 * lifetime.
		 */
		GuidePagerAdapter(LayoutInflater inflater, ViewGroup parent) {
			final int[] pageImageResIds = new int[]{
					R.drawable.welcome_page_1_pic_1,
					R.drawable.welcome_page_2_pic_1,
					R.drawable.welcome_page_3_pic_1
			};

			pageViews = new View[pageImageResIds.length];
			for (int i = 0, length = pageImageResIds.length; i < length; ++i) {
				View pageView = inflater.inflate(R.layout.activity_guide_page, parent, false);
				ImageView imageView = pageView.findViewById(R.id.img_pic);
				imageView.setImageResource(pageImageResIds[i]);
				pageViews[i] = pageView;
			}
		}

		@Override
		public int getCount() {
			return pageViews.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are removed, not discarded, so instantiateItem can add the same instance back.
			container.removeView(pageViews[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViews[position];
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view serves as its own key, so identity comparison is enough.
			return view == object;
		}
	}
}
