/*
 * Camera QR-scan screen used for pairing through PcPairManager. Its overrides return the layout,
 * the preview surface and the viewfinder, and g checks camera permission and the network before
 * scanning proceeds. A decoded result passes through a chain of helpers. ScanResultHandler parses
 * it, PairRouter picks first-pair or repeat handling, PairConflictHandler compares the result with
 * the stored key and may offer a rebind, and PairSuccessHandler stores the key and shows a success
 * dialog. Each helper holds the activity through a WeakReference and skips its dialog when the
 * activity is unavailable. start() launches the screen for a result only when AccelerationManager
 * allows scanning.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceView;
import android.view.View;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.PcPairManager;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.AccelerationManager;
import cn.valnetia.gamemaster.ui.scan.ScanView;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.Web;

import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.net.NetUtils;
import com.yzq.zxinglibrary.android.CaptureActivityBase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ActivityScan extends CaptureActivityBase {

    private SurfaceView previewView;
    private ScanView viewfinderView;
    /**
     * Set when the help icon opens the FAQ page. onResume consumes it once to report how long the
     * user stayed away.
     */
    private boolean instructionClicked;
    /**
     * Wall-clock time of that help click, read by reportStayDuration.
     */
    private long instructionClickTime;

    /**
     * Static flag that recordPairing sets after each successful pairing; nothing in this class
     * sets it back to false.
     */
    public static boolean scanPaired = false;

    @Override
    protected int a() {
        return R.layout.activity_scan;
    }

    /**
     * Routes the back and help buttons to this activity's onClick and caches the two views that
     * c() and d() return. Those fields stay null until this runs.
     */
    @Override
    protected void b() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.fqIv).setOnClickListener(this);
        previewView = findViewById(R.id.preview_view);
        viewfinderView = findViewById(R.id.viewfinder_view);
        viewfinderView.setZxingConfig(b);
    }


    @Override
    protected SurfaceView c() {
        return previewView;
    }

    @Override
    public com.yzq.zxinglibrary.view.a_2 d() {
        return viewfinderView;
    }

    private void openFaq() {
        ActivityWeb.startWebPageWithClass(this, Web.getUrlPrefix(this) + "page=faqdesc&item=QA8", ActivityFAQDetailH5.class, R.string.button_frequently_asked_question);
    }

    /**
     * Reports the page-entry event on every call. It returns false to stop in two cases: when
     * camera permission is missing, or when the network is not ready. It returns true only after
     * both checks pass. The permission request is asynchronous, and its answer arrives in
     * onRequestPermissionsResult, which closes the screen on denial.
     */
    @Override
    protected boolean g() {
        Statistic.reportEvent(getApplicationContext(), Statistic.Event.SCAN_PAGE_IN);
        if (!PermissionsManager.hasCameraPermission(getApplicationContext())) {
            PermissionsManager.requestCamera(this);
            final ConfigManager configManager = ConfigManager.getInstance();
            configManager.setBit49();
            return false;
        } else {
            // Both checks must pass: NetworkMonitor must report connected and NetUtils must report
            // the network available. Either failure reports "web" and shows the dialog.
            if (!isNetworkReady()) {
                Statistic.reportEvent(getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_UNAVAILABLE, "web");
                showNetworkErrorDialog();
                return false;
            }
            Statistic.reportEvent(getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_AVAILABLE);
            return true;
        }
    }

    /**
     * Closes the screen without a close-reason report, unlike the back and network-error exits.
     */
    @Override
    protected void h() {
        UiUtils.showToastRes(R.string.toast_open_camera_fail);
        finish();
    }

    @Override
    protected void e() {
    }

    @Override
    protected void f() {
    }

    /**
     * The monitor check short-circuits, so NetUtils is queried only when the monitor reports a
     * connection.
     */
    private boolean isNetworkReady() {
        if (!NetworkMonitor.getInstance().isConnected()) {
            return false;
        }
        return NetUtils.isNetworkAvailable(getApplicationContext());
    }

    /**
     * Nothing is shown if the activity is unavailable. Confirming reports networkError and
     * finishes. Cancelling, for example with back, finishes without a close report. Taps outside
     * the dialog are ignored.
     */
    private void showNetworkErrorDialog() {
        if (UiUtils.isActivityUnavailable(this)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(R.string.dialog_network_check_title);
        dialog.setMessage(R.string.dialog_network_check_content);
        dialog.setPositiveButton(R.string.dialog_scan_i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportClose("networkError");
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Each decoded result gets a new ScanResultHandler that holds only a weak reference to this
     * activity.
     */
    @Override
    protected void a(String result) {
        new ScanResultHandler(this).decode(result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 4 is handled. hasGranted starts true, so an empty grantResults array
        // leaves the screen open. A single denied entry is enough to report cam, show a toast,
        // record refuseCamera and finish.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasGranted = true;
        switch (requestCode) {
            case 4:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        hasGranted = false;
                        break;
                    }
                }
                if (!hasGranted) {
                    Statistic.reportEvent(getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_UNAVAILABLE, "cam");
                    UiUtils.showToastRes(R.string.toast_no_camera_permission);
                    reportClose("refuseCamera");
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                reportClose("back");
                finish();
                break;
            case R.id.fqIv:
                instructionClicked = true;
                instructionClickTime = System.currentTimeMillis();
                openFaq();//打开帮助界面
                break;
        }
    }

    /**
     * The back close is reported before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        reportClose("back");
        super.onBackPressed();
    }

    /**
     * Called from onPaired before the key is saved in PcPairManager.
     */
    private static void recordPairing(String code) {
        scanPaired = true;
        AccelerationManager.setPairCode(code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reporting, so each help click produces at most one
        // stay-duration event.
        if (instructionClicked) {
            instructionClicked = false;
            reportStayDuration();
        }
    }

    private void reportStayDuration() {
        Map<String, String> stat = new HashMap<>(1);
        long stayTime = System.currentTimeMillis() - instructionClickTime;
        // Both bounds are inclusive. Up to 3000 ms is <3S, up to 10000 ms is 3-10S, and anything
        // longer is >10S. For example, 3000 ms gives <3S and 7500 ms gives 3-10S.
        stat.put("stayDuration", stayTime <= 3000L ? "<3S" : (stayTime <= 10000L ? "3-10S" : ">10S"));
        Statistic.reportEvent(this, Statistic.Event.SCAN_INSTRUCTION_CLICK, stat);
    }

    /**
     * Uses the application context so the static helpers can call it without an activity
     * reference.
     */
    private static void reportClose(String reason) {
        Map<String, String> stat = new HashMap<>(1);
        stat.put("closeReason", reason);
        Statistic.reportEvent(AppMain.getContext(), Statistic.Event.SCAN_PAGE_CLOSE, stat);
    }

    private static void reportRebindChoice(String choice) {
        Map<String, String> stat = new HashMap<>(1);
        stat.put("btnClick", choice);
        Statistic.reportEvent(AppMain.getContext(), Statistic.Event.SCAN_PAIR_DIFFERENT, stat);
    }

    /**
     * 启动扫码界面
     *
     * @param from        发起者
     * @param requestCode Activity回传协议
     */
    public static void start(Activity from, int requestCode) {
        // When canStartScan is false nothing is launched, so the caller never receives a result
        // for this request.
        if (AccelerationManager.canStartScan()) {
            Intent intent = new Intent(from, ActivityScan.class);
            com.yzq.zxinglibrary.a.a_2 config = new com.yzq.zxinglibrary.a.a_2();
            config.b(false);
            config.c(false);
            config.a(R.color.color_game_32);
            config.a(false);
            config.b(R.drawable.scan_line);
            // The configured object travels to the new activity under the extra key zxingConfig.
            intent.putExtra("zxingConfig", config);
            from.startActivityForResult(intent, requestCode);
        }
    }

    private static class ScanResultHandler {

        private WeakReference<Activity> activityRef;

        public ScanResultHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Any exception from parseQrCode is handled like a null result. The failure event is
         * reported if the activity still exists, and then the decode-error dialog is shown. On
         * success the first two parsed parts are joined with a semicolon to form the key; for
         * example, parts A1 and B2 give A1;B2. At least two parts are expected.
         */
        public void decode(String code) {
            String[] pair = null;
            try {
                pair = PcPairManager.parseQrCode(code);
            } catch (Exception e) {
                // Nothing
            }
            if (pair == null) {
                Activity activity = this.activityRef.get();
                if (activity != null) {
                    Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_PAIR_FAILED);
                }
                showDecodeError();
            } else {
                new PairRouter(activityRef.get()).route(pair[0] + ';' + pair[1]);
            }
        }

        /**
         * Both confirm and cancel close the activity, and outside taps do nothing.
         */
        private void showDecodeError() {
            Activity activity = this.activityRef.get();
            if (UiUtils.isActivityUnavailable(activity)) {
                return;
            }
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setTitle(R.string.dialog_decode_error_title);
            dialog.setMessage(R.string.dialog_decode_error_content);
            dialog.setPositiveButton(R.string.dialog_scan_i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private static class PairRouter {

        private WeakReference<Activity> activityRef;

        public PairRouter(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * On a first pair the success event is reported and the key is stored at once. Otherwise
         * the key goes to PairConflictHandler to be compared with the stored one.
         */
        public void route(String key) {
            if (PcPairManager.getInstance().isFirstPair()) {
                Activity activity = this.activityRef.get();
                if (activity != null) {
                    Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_PAIR_SUCCEED, "fisrt time");
                }
                new PairSuccessHandler(activityRef.get()).onPaired(key);
            } else {
                new PairConflictHandler(activityRef.get()).onScanned(key);
            }
        }
    }

    private static class PairConflictHandler {

        private WeakReference<Activity> activityRef;

        public PairConflictHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * The comparison ignores case, so a key that differs from the stored key only in letter
         * case counts as the same and is re-saved as scanned. The same/different success event is
         * reported after the success handler runs or the rebind dialog is shown.
         */
        public void onScanned(String scanned) {
            String result;
            if (scanned.equalsIgnoreCase(PcPairManager.getInstance().getPairKey())) {
                new PairSuccessHandler(activityRef.get()).onPaired(scanned);
                result = "same";
            } else {
                result = "different";
                showRebindDialog(scanned);
            }
            Activity activity = this.activityRef.get();
            if (activity != null) {
                Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_PAIR_SUCCEED, result);
            }
        }

        /**
         * Confirming reports yes and pair, then stores the new key through PairSuccessHandler,
         * which opens its own dialog. Cancelling by button or by back reports no and cancel, then
         * closes the screen.
         */
        private void showRebindDialog(final String scanned) {
            final Activity activity = this.activityRef.get();
            if (UiUtils.isActivityUnavailable(activity)) {
                return;
            }
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setTitle(R.string.dialog_scan_tip);
            dialog.setMessage(R.string.dialog_rebind_content);
            dialog.setPositiveButton(R.string.dialog_rebind_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_PAIR_DIFFERENT, "yes");
                    reportRebindChoice("pair");
                    new PairSuccessHandler(activity).onPaired(scanned);
                }
            });
            dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_PAIR_DIFFERENT, "no");
                    reportRebindChoice("cancel");
                    activity.finish();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_PAIR_DIFFERENT, "no");
                    reportRebindChoice("cancel");
                    activity.finish();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private static class PairSuccessHandler {

        private WeakReference<Activity> activityRef;

        public PairSuccessHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * The key is recorded and saved even when the activity is gone; only the dialog needs the
         * activity.
         */
        public void onPaired(String key) {
            recordPairing(key);
            PcPairManager.getInstance().setPairKey(key);
            showSuccessDialog();
        }

        /**
         * Reports both success events only when the dialog is actually shown.
         */
        private void showSuccessDialog() {
            final Activity activity = this.activityRef.get();
            if (UiUtils.isActivityUnavailable(activity)) {
                return;
            }
            Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.PAGE_PC_DUALLINK_SCAN_PAIR_IMPORTANT);
            Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.SCAN_IMPORTANT_NOTE);
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setTitle(R.string.dialog_decode_success_title);

            final String color1 = activity.getString(R.string.dialog_decode_success_warning_content_1);
            final String color2 = activity.getString(R.string.dialog_decode_success_warning_content_2);
            final String color3 = activity.getString(R.string.dialog_decode_success_warning_content_3);
            final String link = activity.getString(R.string.dialog_decode_success_clickable_content);

            // The message is built from a template and four strings. Each string is then located
            // with indexOf to place its span, so each span covers the first place where that text
            // occurs in the formatted message.
            String text = String.format(activity.getString(R.string.dialog_decode_success_content), color1, color2, color3, link);
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan foregroundColorSpan;
            int color1Start = text.indexOf(color1);
            foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_game_29));
            spannableString.setSpan(foregroundColorSpan, color1Start, color1Start + color1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int color2Start = text.indexOf(color2);
            foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_game_29));
            spannableString.setSpan(foregroundColorSpan, color2Start, color2Start + color2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int color3Start = text.indexOf(color3);
            foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_game_29));
            spannableString.setSpan(foregroundColorSpan, color3Start, color3Start + color3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int linkStart = text.indexOf(link);
            // The link is drawn underlined in color_game_32. Tapping it opens the tutorial without
            // dismissing this dialog.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    UiUtils.startActivity(activity, ActivityTutorial.class);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(activity.getResources().getColor(R.color.color_game_32));
                    ds.setUnderlineText(true);
                }
            };
            spannableString.setSpan(clickableSpan, linkStart, linkStart + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setMessage(spannableString);
            // LinkMovementMethod lets the ClickableSpan receive taps in the message view.
            dialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
            dialog.setPositiveButton(R.string.dialog_scan_i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Result code 10 is set on both confirm and cancel, so the caller sees the
                    // same code either way; only confirm reports the scanSuccess close.
                    activity.setResult(10);
                    reportClose("scanSuccess");
                    activity.finish();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.setResult(10);
                    activity.finish();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
