/*
 * Holds the delay chart: two DelayProgress images, two InfoPanel labels, two icons and an
 * accelerated badge. FragmentContent asks it for step queues to run. buildShowQueue chains the
 * graph animation, a clip step on the upper image, the bar animation and a label reset, while
 * buildHideQueue holds a single 1000 ms progress step on the lower label. refreshDisplay fills
 * labels and images from DelayFormatter. The root view's screen top and height are exposed to
 * other classes and are 0 before the view exists.
 */
package cn.valnetia.gamemaster.ui.mainfragment;

import android.app.Fragment;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.core.AccelerateManager;
import cn.valnetia.gamemaster.ui.anim.steps.AnimationController;
import cn.valnetia.gamemaster.ui.anim.steps.IconPair;
import cn.valnetia.gamemaster.ui.view.DelayProgress;

import java.util.LinkedList;
import java.util.Queue;

public class FragmentDelay extends Fragment {

	DelayProgress upperProgress;
	DelayProgress lowerProgress;
	InfoPanel upperInfo;
	InfoPanel lowerInfo;
	ImageView upperIcon, lowerIcon;
	private View badgeView, rootView;
	private DelayInfo infoHolder;
	/**
	 * Built on first use and then reused, so later queues come from the same controllers.
	 */
	private AnimationController topAnimator, bottomAnimator;
	
	private void bindViews(View root) {
		upperProgress = (DelayProgress) root.findViewById(R.id.image_main_curdelay);
		lowerProgress = (DelayProgress) root.findViewById(R.id.image_main_curdelay_flat);
		upperInfo = new InfoPanel(root.findViewById(R.id.layout_info_left), R.id.text_info_left_ms, R.id.text_info_left_status);
		lowerInfo = new InfoPanel(root.findViewById(R.id.layout_info_right), R.id.text_info_right_ms, R.id.text_info_right_status);
		this.infoHolder = new DelayInfo(this);
		this.upperIcon = (ImageView) root.findViewById(R.id.image_main_good);
		this.lowerIcon = (ImageView) root.findViewById(R.id.image_main_bad);
		this.badgeView = root.findViewById(R.id.image_main_accelerated);
	}
	
	private Queue getTopTasks() {
		if (topAnimator == null) {
			// Needs the fragment's view, so the show queue can be built only after onCreateView.
			View target = getView().findViewById(R.id.image_main_graph);
			IconPair icons = new IconPair(R.drawable.blink_triangle_bad, R.drawable.blink_triangle_good);
			topAnimator = new AnimationController(target, lowerProgress, upperProgress, icons);
		}
		return topAnimator.buildTasks();
	}

	private Queue getBottomTasks() {
		if (bottomAnimator == null) {
			FrameLayout target = (FrameLayout) getView().findViewById(R.id.layout_main_bar);
			IconPair icons = new IconPair(R.drawable.swipe_bad, R.drawable.swipe_good);
			// Unlike the graph animator, this one gets only upperProgress, with null in place of a
			// second image.
			bottomAnimator = new AnimationController(target, upperProgress, null, icons);
		}
		return bottomAnimator.buildTasks();
	}
	
	public void updateBadgeVisibility() {
		AccelerateManager controller = AccelerateManager.getInstance();
		boolean checked = controller.isAccelerated();
		// The badge shows only while AccelerateManager reports accelerated; GONE also frees its
		// layout space.
		int visibility = checked ? View.VISIBLE : View.GONE;
		badgeView.setVisibility(visibility);
	}
	
	public void refreshDisplay() {
		long avgDelay = DelayFormatter.getDelay();
		
		String status = DelayFormatter.getStatusText(avgDelay);
		// An empty or null status hides the upper label instead of showing blank text.
		if (TextUtils.isEmpty(status)) {
			upperInfo.label.setVisibility(View.GONE);
		} else {
			upperInfo.label.setText(status);
			upperInfo.label.setVisibility(View.VISIBLE);
		}
		
		// The lower image follows the average delay, while the upper image always gets the default
		// resource.
		lowerProgress.setImageResource(DelayFormatter.getImageResource(avgDelay));
		
		DelayFormatter.applyLabel(this.lowerInfo.label);
		int resId = DelayFormatter.getDefaultImageResource();
		upperProgress.setImageResource(resId);
	}
	
	public DelayInfo getInfoHolder() {
		return infoHolder;
	}

	public Queue buildShowQueue() {
		Queue queue = new LinkedList();
		queue.addAll(getTopTasks());
		ClipDrawable drawable = (ClipDrawable) getResources().getDrawable(R.drawable.image_progress_up);
		queue.add(new ClipStep(this.upperProgress, drawable));
		queue.addAll(getBottomTasks());
		queue.add(new ResetStep(this.lowerInfo.label));
		return queue;
	}
	
	public Queue buildHideQueue() {
		Queue queue = new LinkedList();
		queue.add(new ProgressStep(1000, this.lowerInfo.label));
		return queue;
	}

	public int getRootTop() {
		// Both root getters return 0 until onCreateView has stored the root view.
		if (rootView == null) {
			return 0;
		}

		int[] location = new int[2];
		rootView.getLocationOnScreen(location);
		// getLocationOnScreen fills x then y, so index 1 is the top edge in screen pixels.
		return location[1];
	}

	public int getRootHeight() {
		return rootView == null ? 0 : rootView.getMeasuredHeight();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_main_delay, null);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The badge is refreshed each time the fragment starts.
		updateBadgeVisibility();
	}


}
