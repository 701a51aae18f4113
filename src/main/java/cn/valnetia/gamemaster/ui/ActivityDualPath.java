/*
 * Shows the dual-path acceleration page in one of three modes held in mode: 0 while accelerating,
 * 1 when a scan can start, and 2 when mobile data is off. applyMode redraws the shared text views
 * for the chosen mode, and accelerating mode also starts a 500 ms Handler poll and the network
 * checker. Each poll reads data used and connection state from AccelerationManager and feeds
 * updateDataUsage, which drives the data warning dialog. It also opens or closes the re-pair
 * dialog when the state changes. The scan button launches ActivityScan with request code 111, and
 * a result of 10 switches to accelerating mode; statistics events are reported on entry, exit and
 * each dialog choice.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.dialog.DataWarningDialog;
import cn.valnetia.gamemaster.netcheck.NetworkChecker;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.statistic.Statistic.Event;
import cn.valnetia.gamemaster.tools.AccelerationManager;
import cn.valnetia.gamemaster.ui.snackbarutils.SnackBarUtils;
import cn.valnetia.gamemaster.ui.snackbarutils.TSnackbar;

import com.airbnb.lottie.LottieAnimationView;
import com.dalvolin.common.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 双路页.
 */
public class ActivityDualPath extends ActivityBase implements View.OnClickListener, DataWarningDialog.DataWarningDialogListener,
		NetworkChecker.NetworkCheckListener {

	/**
	 * Connection state that, when newly reached during polling, dismisses the re-pair dialog;
	 * lastStatus also starts at this value.
	 */
	private static int stateDisconnected = 1;

	/**
	 * Left at the int default of 0; a poll that newly reports this state opens the re-pair dialog.
	 */
	private static int stateConnected;

	/** 文字提示控件 */
	private TextView topDesc;
	private TextView bottomDesc;
	private TextView remindTitle;
	private TextView leftRemind;
	private TextView centerRemind;
	private TextView rightRemind;

	/** 扫描控件 */
	private View scanContainer;
	private Button scanButton;
	private TextView disableRemind;
	private View remindContainer;

	/** 跟布局 */
	private LinearLayout parentLayout;

	/** 页面模式
	 *   0; accelate_complete
	 *   1； show_enable_scan
	 *   2： show_mobile_offline
	 * */
	private int mode;

	/** dataWarning */
	private DataWarningDialog dataWarningDialog;

	/**
	 * Cleared when the data warning first pops up and by ticking "never notify"; unticking sets it
	 * again, so a later threshold can reopen the dialog.
	 */
	private boolean dataWarningEnabled = true;

	/** Current state of the "never notify" box in the data warning dialog. */
	private boolean neverNotifyTicked;

	/** 网络检测工具 */
	private NetworkChecker netChecker;

	/**
	 * Latest byte count from polling, kept so the dialog buttons and onDestroy can report it.
	 */
	private long dataUsed;

	/**
	 * Byte count at the moment the data warning dialog was last shown, reported as the opening
	 * figure.
	 */
	private long dataAtWarning;

	/**
	 * The polling runnable reposts itself only while this is true; the non-accelerating modes and
	 * onDestroy set it false.
	 */
	private boolean pollingEnabled = true;

	private Handler handler;

	private StyledDialog resetDialog;

	private StyledDialog exitDialog;

	/** snackBar */
	private TSnackbar networkSnackbar;

	private LottieAnimationView downloadAnimation;

	/** 加速过程流量变化的提示 */
	private String flowWarningDes;

	/**
	 * Multiplier on 524288000 bytes (500 MiB) for the next warning threshold; grows by one each
	 * time a threshold is crossed with warnings enabled.
	 */
	private int warningLevel = 1;

	/**
	 * Connection state from the previous poll; starting at 1 means a first poll reporting 0 counts
	 * as a change.
	 */
	private int lastStatus = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dual_path);

		topDesc = findViewById(R.id.text_top_des);
		bottomDesc = findViewById(R.id.text_bottom_des);
		remindTitle = findViewById(R.id.remind_title);
		leftRemind = findViewById(R.id.text_left_remind);
		centerRemind = findViewById(R.id.text_center_remind);
		rightRemind = findViewById(R.id.text_right_remind);
		scanContainer = findViewById(R.id.scan_container);
		scanButton = findViewById(R.id.scan_button);
		scanButton.setOnClickListener(this);
		disableRemind = findViewById(R.id.disenable_remind);
		remindContainer = findViewById(R.id.remind_container);
		parentLayout = findViewById(R.id.parent_layout);
		flowWarningDes = getString(R.string.dual_path_flow_warning_des);
		netChecker = new NetworkChecker(this, this);

		initAnimation();
		
		// Falls back to mode 1 (scan enabled) when the launching intent carries no mode.
		mode = getIntent().getIntExtra("activity_dual_path_mode", 1);

		/** 首次加载 */
		applyMode(mode);
	}

	private void initAnimation() {
		downloadAnimation = findViewById(R.id.download_game_animation);
		downloadAnimation.loop(true);
		downloadAnimation.setImageAssetsFolder("images/");
		downloadAnimation.resumeAnimation();
	}

	/**
	 * Mode values other than 0, 1 and 2 are stored but change no views.
	 */
	private void applyMode(int m) {
		mode = m;

		switch (mode) {
			case 0:
				this.showAccelerating();
				break;
			case 1:
				this.showEnableScan();
				break;
			case 2:
				this.showOffline();
				break;
		}
	}


	/** 加速中 */
	private void showAccelerating() {

		// Must be true before startPolling runs so the first poll reschedules itself.
		pollingEnabled = true;

		downloadAnimation.resumeAnimation();

		titleView.setText(R.string.activity_dual_path_processing_title);

		topDesc.setText(R.string.dual_path_top_desc_type_accelated);
		topDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		topDesc.setTextColor(getResources().getColor(R.color.color_light_gray));

		bottomDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		bottomDesc.setTextColor(getResources().getColor(R.color.color_game_10));
		remindTitle.setText(R.string.dual_path_remind_title_accelated);

		leftRemind.setText(R.string.dual_path_left_remind_accelated);

		leftRemind.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.jakiro_attention_pic_1), null, null);
		centerRemind.setText(R.string.dual_path_center_remind_accelated);

		centerRemind.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.jakiro_attention_pic_2), null, null);
		rightRemind.setText(getString(R.string.dual_path_right_remind_accelated));

		rightRemind.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.jakiro_attention_pic_3), null, null);
		scanButton.setText(R.string.dialog_rebind_positive);
		scanContainer.setVisibility(View.VISIBLE);
		remindContainer.setVisibility(View.VISIBLE);

		disableRemind.setVisibility(View.GONE);

		// Each call posts a new polling runnable onto the same handler.
		startPolling();

		netChecker.start();
	}

	/** 可扫描 */
	private void showEnableScan() {

		// Ends the poll chain after its next run, since the runnable checks this flag before
		// reposting.
		pollingEnabled = false;

		downloadAnimation.pauseAnimation();

		titleView.setText(R.string.activity_dual_path_title);

		topDesc.setText(R.string.activity_dual_path_title);
		topDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		topDesc.setTextColor(getResources().getColor(R.color.color_game_10));
		bottomDesc.setText(R.string.dual_path_bottom_desc_type_enable);
		bottomDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		bottomDesc.setTextColor(getResources().getColor(R.color.color_light_gray));
		remindTitle.setText(R.string.dual_path_remind_title_accelate_enable);

		leftRemind.setText(R.string.dual_path_left_remind_enable);

		leftRemind.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.jakiro_requirements_pic_1), null, null);
		centerRemind.setText(R.string.dual_path_center_remind_enable);

		centerRemind.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.jakiro_requirements_pic_2), null, null);
		rightRemind.setText(R.string.dual_path_right_remind_enable);

		rightRemind.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.jakiro_requirements_pic_3), null, null);

		scanButton.setText(R.string.dual_path_begin_scan);
		scanContainer.setVisibility(View.VISIBLE);
		remindContainer.setVisibility(View.VISIBLE);

		disableRemind.setVisibility(View.GONE);

	}

	/** 移动网离线 */
	private void showOffline() {

		pollingEnabled = false;

		downloadAnimation.pauseAnimation();

		titleView.setText(R.string.activity_dual_path_title);

		topDesc.setText(R.string.activity_dual_path_title);
		topDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		topDesc.setTextColor(getResources().getColor(R.color.color_game_10));
		bottomDesc.setText(R.string.dual_path_bottom_desc_type_enable);
		bottomDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		bottomDesc.setTextColor(getResources().getColor(R.color.color_light_gray));

		scanContainer.setVisibility(View.GONE);
		remindContainer.setVisibility(View.GONE);
		disableRemind.setVisibility(View.VISIBLE);
	}

	/**
	 * Formats the warning template with the size text and colours the first occurrence of that
	 * text red; for a size text of 5 characters found at index i, the span covers i to i+5
	 * wherever String.format placed it.
	 */
	private SpannableString buildHighlightedText(String dataUsed) {

		String text = String.format(flowWarningDes, dataUsed);
		SpannableString ss = new SpannableString(text);

		int dateIndex = text.indexOf(dataUsed);

		ForegroundColorSpan span;

		span = new ForegroundColorSpan(Color.RED);
		ss.setSpan(span, dateIndex, dateIndex + dataUsed.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return ss;
	}

	/**
	 * Ends acceleration and falls back to mode 1 if mobile data is on, else mode 2; used by the
	 * data warning's stop button and whenever the re-pair dialog is dismissed.
	 */
	private void reloadMode() {
		AccelerationManager.stopAcceleration();

		boolean open = AccelerationManager.isMobileDataOpen();

		applyMode(open ? 1 : 2);
	}

	/**
	 * Called from each poll. Shows the formatted size in accelerating mode and refreshes an open
	 * warning dialog while usage stays under the current threshold. It pops the warning when usage
	 * passes warningLevel × 524288000 bytes with warnings enabled. Example: at level 1, 629145600
	 * bytes (600 MiB) exceed 524288000, so the level becomes 2 and the dialog opens; later polls
	 * up to 1048576000 bytes only refresh its text.
	 */
	private void updateDataUsage(final long dataUsed) {
		this.dataUsed = dataUsed;
		final String dataUsedFormat = FileUtils.formatSize(dataUsed);
		if (mode == 0) {
			bottomDesc.setText(dataUsedFormat);
		}

		
		// Only under the current threshold is an open dialog's text refreshed; above it this block
		// is skipped.
		if (dataUsed <= warningLevel * 524288000L) {

			/** 提示框显示中时只刷新提示文字 */
			if (dataWarningDialog != null && dataWarningDialog.isShowing()) {
				dataWarningDialog.setMessage(buildHighlightedText(dataUsedFormat));
				return;
			}
		}

		// With warnings off, crossing a threshold neither raises warningLevel nor shows anything.
		if (!dataWarningEnabled) return;

		// The level rises by one per call even when usage has skipped several thresholds, so it
		// catches up one step per poll.
		if (dataUsed > warningLevel * 524288000L) {
			/** 当前流量超出本次提示的程度 */
			warningLevel++;
		} else {
			return;
		}

		// The dialog and its button handlers are built once and reused for later warnings.
		if (dataWarningDialog == null) {

			dataWarningDialog = new DataWarningDialog(this);
			dataWarningDialog.setListener(this);

			dataWarningDialog.setNegativeButton(R.string.dialog_stop_str, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reports stop with the opening figure and the latest polled usage, then stops
					// acceleration through reloadMode.
					reportDataWarning(true, neverNotifyTicked, dataAtWarning, ActivityDualPath.this.dataUsed);
					reloadMode();
					dataWarningDialog.dismiss();
				}
			});

			dataWarningDialog.setPositiveButton(R.string.btn_accel_continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Continue only reports and closes; polling and acceleration carry on.
					reportDataWarning(false, neverNotifyTicked, dataAtWarning, ActivityDualPath.this.dataUsed);
					dataWarningDialog.dismiss();
				}
			});

			dataWarningDialog.show();
			/** 首次弹出后不再自动提示 */
			dataWarningEnabled = false;
			// The message is set after show(), and dataAtWarning records the usage that triggered
			// this popup.
			dataWarningDialog.setMessage(buildHighlightedText(dataUsedFormat));
			dataAtWarning = dataUsed;
		} else if (!dataWarningDialog.isShowing()) {
			dataWarningDialog.show();
			dataWarningDialog.setMessage(buildHighlightedText(dataUsedFormat));
			dataAtWarning = dataUsed;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.scan_button:
				Statistic.reportEvent(this, Event.NOSCAN_SCAN_CLICK);

				// With mobile data off the page switches to offline mode instead of scanning;
				// otherwise ActivityScan opens with request code 111, answered in
				// onActivityResult, and the close is logged as a jump to scan.
				boolean open = AccelerationManager.isMobileDataOpen();

				if (!open) {
					applyMode(2);
				} else {
					ActivityScan.start(this, 111);
					reportScanPageClose(false);
				}
				break;
		}
	}

	/** 勾选“不再提示”时关闭流量提醒 */
	@Override
	public void onNeverNotifyChanged(boolean checked) {
		// Ticking blocks future warnings; unticking lets the next crossed threshold open the
		// dialog again.
		dataWarningEnabled = !checked;
		neverNotifyTicked = checked;
	}

	/**
	 * The Handler is created lazily on the calling thread's looper and reused, so onDestroy can
	 * clear every pending run with one call.
	 */
	private void startPolling() {
		if (handler == null) {
			handler = new Handler();
		}

		// Runs right away, then every 500 ms while pollingEnabled holds.
		handler.post(new Runnable() {
			@Override
			public void run() {
				long dataUsed = AccelerationManager.getDataUsed();
				int currentStatus = AccelerationManager.getConnectState();

				updateDataUsage(dataUsed);

				// Acts only on a change of state, so a steady connected state opens the re-pair
				// dialog just once.
				if (currentStatus != lastStatus) {
					if (currentStatus == stateConnected) {
						showResetDialog(ActivityDualPath.this);
					} else if (currentStatus == stateDisconnected) {
						dismissResetDialog();
					}
				}

				// Stored after the check so the next poll compares against this one.
				lastStatus = currentStatus;

				if (pollingEnabled) {
					handler.postDelayed(this, 500);
				}
			}
		});
	}

	/**
	 * Opens at most one re-pair dialog at a time. However it closes, including through
	 * dismissResetDialog, its dismiss listener runs reloadMode and so stops acceleration and
	 * leaves accelerating mode.
	 */
	private void showResetDialog(final Activity activity) {
		if (resetDialog != null && resetDialog.isShowing()) return;

		resetDialog = new StyledDialog(activity);
		resetDialog.setMessage(getString(R.string.dual_path_reset_des));

		resetDialog.setPositiveButton(R.string.dialog_rebind_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				reportPairAgain(true);

				// Re-pairing with mobile data off goes to offline mode; otherwise the scan page
				// opens with request 111.
				boolean open = AccelerationManager.isMobileDataOpen();
				if (!open) {
					applyMode(2);
					dialog.dismiss();
				} else {
					ActivityScan.start(ActivityDualPath.this, 111);
					dialog.dismiss();
				}
			}
		});

		resetDialog.setNegativeButton(R.string.btn_accel_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reportPairAgain(false);
				dialog.dismiss();
			}
		});

		resetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				reloadMode();
			}
		});

		resetDialog.show();
	}

	private void dismissResetDialog() {
		if (resetDialog != null && resetDialog.isShowing()) {
			resetDialog.dismiss();
		}
	}

	/**
	 * Exit confirmation for accelerating mode; confirming stops acceleration before finishing the
	 * given activity, while cancelling only reports and closes.
	 */
	private void showExitDialog(final Activity activity) {
		if (exitDialog != null && exitDialog.isShowing()) return;

		exitDialog = new StyledDialog(activity);
		exitDialog.setMessage(getString(R.string.dual_path_exit_des));
		exitDialog.setPositiveButton(R.string.dialog_button_quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reportExit(true);

				AccelerationManager.stopAcceleration();

				activity.finish();
			}
		});

		exitDialog.setNegativeButton(R.string.btn_accel_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reportExit(false);

				dialog.dismiss();
			}
		});

		exitDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Only request 111 from ActivityScan with result 10 enters accelerating mode; other
		// results leave the current mode.
		switch (requestCode) {
			case 111:
				/**
				 * 从ActivityScan返回
				 */
				if (resultCode == 10) {
					applyMode(0);
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag and removing all queued callbacks keeps the poll from running after
		// the page is gone.
		pollingEnabled = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		netChecker.stop();

		// The close event carries usage as a bucket from formatDataSize rather than a raw byte
		// count.
		if (mode == 0) {
			Map<String, String> params = new HashMap<>(1);
			params.put("dataUsed", formatDataSize(dataUsed));
			Statistic.reportEvent(this, Event.ACCELERATING_PAGE_CLOSE, params);
		}

		super.onDestroy();
	}

	@Override
	public void onNetworkRestored() {
		// Only the accelerating page uses the network snackbar, so other modes ignore this.
		if (mode != 0) return;

		// Closes the snackbar only if it is on screen, logging that the network recovered.
		if (networkSnackbar != null && networkSnackbar.isShown()) {
			Map<String, String> params = new HashMap<>(1);
			params.put("closeReason", "networkOK");
			Statistic.reportEvent(this, Event.ACCELERATING_NETWORK_SNACKBAR, params);
			networkSnackbar.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Entry is logged as the scan page with its status for modes 1 and 2, and as the
		// accelerating page for mode 0.
		if (mode != 0) {
			Map<String, String> pageStatus = new HashMap<>(1);
			pageStatus.put("pageStatus", mode == 1 ? "functionOK" : "functionOffline");
			Statistic.reportEvent(this, Event.NOSCAN_PAGE_IN, pageStatus);
		} else {
			Statistic.reportEvent(this, Event.ACCELERATING_PAGE_IN);
		}
	}

	@Override
	public void onNetworkLost() {

		if (mode != 0) return;

		// A snackbar is created only when no data warning dialog is open; the reference is kept so
		// onNetworkRestored can dismiss it.
		if (dataWarningDialog != null && !dataWarningDialog.isShowing() || dataWarningDialog == null) {
			networkSnackbar = SnackBarUtils.createDualPathSnackBar(new WeakReference<Activity>(this),
					parentLayout, -2);
		}
	}

	@Override
	protected void handleBackPressed() {
		// While accelerating, back asks for confirmation instead of leaving.
		if (mode == 0) {
			showExitDialog(this);
			return;
		}

		reportScanPageClose(true);

		super.handleBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Same rules as handleBackPressed: other modes log a back close and leave at once, and
		// accelerating mode shows the exit dialog.
		if (mode != 0) {
			reportScanPageClose(true);
			super.handleBackPressed();
			return;
		}

		showExitDialog(this);
	}

	/**
	 * Any mode other than 1 is logged as offline, including mode 0.
	 */
	private void reportScanPageClose(boolean fromBack) {
		Map<String, String> params = new HashMap<>(2);
		params.put("pageStatus", mode == 1 ? "functionOK" : "functionOffline");
		params.put("closeReason", fromBack ? "back" : "jumpScan");
		Statistic.reportEvent(this, Event.NOSCAN_PAGE_CLOSE, params);
	}

	/**
	 * Both usage figures are sent as buckets, not bytes.
	 */
	private void reportDataWarning(boolean isStop, boolean neverNotifyTicked, long dataAtWarning, long dataAtQuitting) {
		Map<String, String> params = new HashMap<>(4);
		params.put("btnClick", isStop ? "stop" : "continue");
		params.put("neverNotify", neverNotifyTicked ? "yes" : "no");
		params.put("dataUsed_close", formatDataSize(dataAtQuitting));
		params.put("dataUsed_open", formatDataSize(dataAtWarning));
		Statistic.reportEvent(this, Event.ACCELERATING_DATAWARNING_PROMPT, params);
	}

	private void reportPairAgain(boolean isPairAgain) {
		Map<String, String> params = new HashMap<>(1);
		params.put("btnClick", isPairAgain ? "pairAgain" : "cancel");
		Statistic.reportEvent(this, Event.ACCELERATING_PAIRAGAIN_PROMPT, params);
	}

	private void reportExit(boolean isExit) {
		Map<String, String> params = new HashMap<>(1);
		params.put("btnClick", isExit ? "exit" : "cancel");
		Statistic.reportEvent(this, Event.ACCELERATING_CLOSE, params);
	}

	/**
	 * Buckets bytes at the 500, 1000 and 2000 MiB boundaries, each upper end inclusive. Example:
	 * 734003200 bytes (700 MiB) is above 524288000 and at most 1048576000, giving "500-1000M".
	 */
	private String formatDataSize(long dataUsed) {
		if (dataUsed <= 524288000L) {
			return "<500M";
		} else if (dataUsed <= 1048576000L) {
			return "500-1000M";
		} else if (dataUsed <= 2097152000L) {
			return "1000-2000M";
		}

		return ">2000M";
	}
}
