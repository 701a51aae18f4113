/*
 * Drives the main content panel: it binds the views, runs timed step sequences that reveal the
 * delay area, write status messages and show the speed view, and reports the speed-up percent and
 * network state. Every started StepSequence is kept in tasks, which isRunning polls and
 * cancelAllTasks stops and empties, and completionListener is passed to each sequence. startCheck
 * starts three sequences whose timings are tied together, and resetDelayStatus starts another set.
 * changeState swaps ViewState objects after cancelling the running sequences. Clicks on the
 * accelerate button reach the listener only while no sequence runs.
 */
package cn.valnetia.gamemaster.ui.mainfragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.core.AccelerateManager;
import cn.valnetia.gamemaster.settings.AppSettings;
import cn.valnetia.gamemaster.ui.AccelerateListener;
import cn.valnetia.gamemaster.ui.FeatureFlags;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.anim.steps.CheckResultListener;
import cn.valnetia.gamemaster.ui.anim.steps.DelayStep;
import cn.valnetia.gamemaster.ui.anim.steps.StepSequence;
import cn.valnetia.gamemaster.ui.anim.steps.WaitStep;

import com.dalvolin.common.net.NetworkMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class FragmentContent extends Fragment implements View.OnClickListener {
	ResourceLoader resourceLoader;
	private AccelerateListener listener;
	private final CheckResultListener completionListener = new CheckResultCallback(this);
	private View accelerateButton;
	private TextView stateText, percentText;
	TextView statusText;
	FragmentDelay delayFragment;
	View delayLayout;
	public CheckBox checkBox;
	View speedView;
	/**
	 * Raw list of started StepSequence objects; isRunning and cancelAllTasks cast each element, so
	 * only StepSequence instances may be added.
	 */
	List tasks = new ArrayList();
	private ViewState state;
	/**
	 * Set by startCheck to the listener it was given.
	 */
	CheckResultListener currentCheck;

	private void bindViews(View root) {
		// The delay fragment must already exist with its view created, since its root view gets a
		// click listener at the end of this method and getView() is used without a check.
		delayFragment = (FragmentDelay) getFragmentManager().findFragmentById(R.id.layout_main_delay);
		delayLayout = root.findViewById(R.id.layout_delay_info);
		statusText = (TextView) root.findViewById(R.id.text_content_status);
		stateText = (TextView) root.findViewById(R.id.text_main_state);
		percentText = (TextView) root.findViewById(R.id.text_main_percent);
		speedView = root.findViewById(R.id.layout_main_speed);
		accelerateButton = root.findViewById(R.id.button_content_accelerate);
		accelerateButton.setOnClickListener(this);
		resourceLoader = new ResourceLoader(getResources());
		checkBox = (CheckBox) root.findViewById(R.id.check_content_selection);
		checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));
		delayFragment.getView().setOnClickListener(new DelayClickListener(this));
	}

	// Sum of the durations of all steps in the queue
	private int calculateDelay(Queue tasks) {
		int sum = 0;
		for (Iterator it = tasks.iterator(); it.hasNext();) {
			// Every element must be a DelayStep; for the online check queue this sums
			// 500+2300+1500+2300+1500+500 = 8600 ms, and offline 500+2300+500 = 3300 ms.
			sum += ((DelayStep) it.next()).delay;
		}
		return sum;
	}

	private void setViewHeight(int height) {
		// Does nothing before the view exists or before it has layout params; the height is only
		// written into the params, with no layout request here.
		View view = getView();
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null) {
				params.height = height;
			}
		}
	}

	// Lets other classes of this package resize the content view
	static void applyViewHeight(FragmentContent content, int height) {
		content.setViewHeight(height);
	}

	private void changeState(ViewState newState) {
		// Reference comparison: enterActiveState and enterIdleState always pass a new object, so
		// every call from them cancels the running sequences and enters the new state.
		if (state != newState) {
			cancelAllTasks();
			state = newState;
			state.enter();
		}
	}

	private Queue createCheckTasks() {
		Queue tasks = new LinkedList();
		// The reveal step, the first status step and the final ShowStep are added in every case;
		// the three server steps are added only while NetworkMonitor reports a connection.
		tasks.add(new DelayRevealStep(500, delayLayout, accelerateButton));
		tasks.add(new TextStep(2300, statusText, "正在检查本地网络"));
		if (NetworkMonitor.getInstance().isConnected()) {
			tasks.add(new TextStep(1500, statusText, "正在连接加速服务器"));
			tasks.add(new TextStep(2300, statusText,
					String.format("加速前外网延迟%dms", Integer.valueOf(50 + new Random().nextInt(30)))));
			tasks.add(new TextStep(1500, statusText, "加速成功"));
		}
		tasks.add(new ShowStep(500, speedView));
		return tasks;
	}

	private void initQueue(int delay) {
		Queue queue = new LinkedList();
		// Waits total minus 500 so the 500 ms fade ends with the check queue: online 8600 gives a
		// wait of 8100, offline 3300 gives 2800.
		queue.add(new WaitStep(delay - 500));
		queue.add(new FadeInStep(500, getView(), resourceLoader));
		final StepSequence seq = StepSequence.create(queue, completionListener);
		seq.start();
		this.tasks.add(seq);
	}

	final void scheduleLocalNetworkCheck() {
		if (NetworkMonitor.getInstance().isConnected()) {
			// When connected, the percent label shows the manager's speed-up value; when offline,
			// the state label shows an error and the percent label is cleared.
			updatePercentText();
			stateText.setText("已为您加速");
		} else {
			stateText.setText("网络异常");
			percentText.setText("");
		}
	}

	private void startDelayUpdateTasks() {
		Queue queue = new LinkedList();
		queue.add(new WaitStep(500));
		queue.addAll(delayFragment.buildShowQueue());
		final StepSequence seq = StepSequence.create(queue, completionListener);
		seq.start();
		this.tasks.add(seq);
	}

	private void updatePercentText() {
		AccelerateManager controller = AccelerateManager.getInstance();
		percentText.setText(new StringBuilder().append(controller.getSpeedupPercent()).append("%").toString());
	}

	public void updateCheckBoxVisibility() {
		int flags;
		if (FeatureFlags.isOptionHidden()) {
			// 8 and 0 are View.GONE and View.VISIBLE.
			flags = 8;
		} else {
			flags = 0;
		}

		checkBox.setVisibility(flags);
	}

	public void refresh() {
		scheduleLocalNetworkCheck();
		removeAccelStatusIfIdle();
	}

	public void enterActiveState() {
		changeState(new ActiveState(this));
	}

	public void enterIdleState() {
		changeState(new IdleState(this));
	}

	public void updateState() {
		if (AccelController.isAccelerating()) {
			enterActiveState();
		} else {
			enterIdleState();
		}
	}

	public void removeAccelStatusIfIdle() {
		// The delay fragment is redrawn only when no sequence is running, so an animation in
		// progress is not overwritten.
		if (!isRunning()) {
			delayFragment.refreshDisplay();
		}
	}

	public boolean isRunning() {
		for (Iterator it = this.tasks.iterator(); it.hasNext();) {
			// Returns on the first running sequence; an empty list gives false.
			if (((StepSequence) it.next()).isRunning()) {
				return true;
			}
		}

		return false;
	}

	public void cancelAllTasks() {
		for (Iterator it = this.tasks.iterator(); it.hasNext();) {
			((StepSequence) it.next()).cancel();
		}

		this.tasks.clear();
	}

	public void resetDelayStatus() {
		// Read before cancelling, because cancelAllTasks empties the list and isRunning would then
		// be false.
		boolean isRunning = isRunning();
		cancelAllTasks();
		this.tasks.clear();
		Queue queue = new LinkedList();

		if (!isRunning) {
			// The speed view is hidden only when nothing was running beforehand.
			queue.add(new HideStep(500, speedView));
		}

		queue.add(new ViewHighlightStep(500, delayLayout));
		// The highlight, hide and loading sequences are each started without waiting for the
		// others, so they run side by side for 500 or 1000 ms.
		StepSequence highlightSeq = StepSequence.create(queue, completionListener);
		highlightSeq.start();
		this.tasks.add(highlightSeq);
		StepSequence hideSeq = StepSequence.create(this.delayFragment.buildHideQueue(), completionListener);
		hideSeq.start();
		this.tasks.add(hideSeq);

		Queue loadingQueue = new LinkedList();
		loadingQueue.add(new LoadingStep(500, getView(), resourceLoader));
		final StepSequence loadingSeq = StepSequence.create(loadingQueue, completionListener);
		loadingSeq.start();
		this.tasks.add(loadingSeq);
	}

	public void startCheck(CheckResultListener check) {
		currentCheck = check;
		// Status text is set first, then earlier sequences are stopped before the new check
		// begins.
		scheduleLocalNetworkCheck();
		cancelAllTasks();
		this.tasks.clear();
		Queue queue = createCheckTasks();
		final StepSequence seq = StepSequence.create(queue, completionListener);
		seq.start();
		// The check queue, the delay fragment's show queue and the fade-in all start here and run
		// in parallel; the fade uses this total to finish together with the check.
		int total = calculateDelay(queue);
		this.tasks.add(seq);
		startDelayUpdateTasks();
		initQueue(total);
	}

	public FragmentDelay getDelayFragment() {
		return this.delayFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_content_accelerate:
			// Clicks are ignored while any sequence runs or while no listener is set.
			if (!isRunning() && this.listener != null) {
				listener.onAccelerateClick();
			}
			break;
		default:
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, and bindViews runs before the view is returned, so this
		// fragment's getView() is still null inside bindViews.
		View contentView = inflater.inflate(R.layout.layout_main_content, null);
		bindViews(contentView);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		boolean isChecked = AppSettings.getInstance().isOptionEnabled();
		// setChecked fires the CheckChangeListener from bindViews when the stored value differs
		// from the box.
		checkBox.setChecked(isChecked);
	}

	public void setListener(AccelerateListener listener) {
		this.listener = listener;
	}

}
