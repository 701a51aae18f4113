/*
 * Asks a user who has watched some reward videos whether to keep watching. The constructor sets
 * the base content view, then centers a window that cannot be cancelled at 85% of the shorter
 * screen side. It then fills both message lines from the counts and the task type, and wires the
 * two buttons. Quit reports progress, calls onDismiss and closes the dialog. Continue reports
 * progress and calls onContinue but does not dismiss here, and setDismissOnClick(false) is set as
 * well, so the caller decides when the dialog goes away.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipFlowController;

import java.util.HashMap;
import java.util.Map;

/**
 * 继续观看激励视频的提示弹窗
 **/
public class ContinueWatchDialog extends StyledDialog  {
    /**
     * An application context, used for strings, colors, display metrics and statistics, so no
     * Activity is held.
     */
    @NonNull
    private final Context context;
    @NonNull
    private final ContinueWatchCallback callback;

    public interface ContinueWatchCallback {
        void onContinue();

        void onDismiss();
    }

    public ContinueWatchDialog(@NonNull Activity activity, @NonNull FreeVipFlowController.VideoTaskType taskType, int hasWatch, int needWatch, int problemCode, @NonNull ContinueWatchCallback cb) {
        super(activity);
        // Set first, because initWindow and initContent both read this context.
        context = activity.getApplicationContext();
        setContentView(rootView);
        initWindow();

        // The callback is assigned after the button lambdas are created. Those lambdas read it
        // only when clicked, so it is always set by then.
        initContent(hasWatch, needWatch, taskType, problemCode);
        callback = cb;
        setDismissOnClick(false);
    }

    /**
     * Chooses the format string by task type. The hand-book format receives only the first count,
     * while the growth-center and default formats receive both counts.
     */
    private String buildMessage(@NonNull FreeVipFlowController.VideoTaskType taskType, int hasWatch, int taskWatch) {
        String message;
        switch (taskType){
            case HAND_BOOK_VIDEO:
                message = String.format(context.getString(R.string.continue_watch_dialog_for_hand_book_video_task_message),hasWatch);
                break;
            case GROWTH_CENTER:
                message = String.format(context.getString(R.string.continue_watch_dialog_for_growth_task_message2),hasWatch,taskWatch);
                break;
            default:
                message = String.format(context.getString(R.string.continue_watch_dialog_message2),hasWatch,taskWatch);
            }
        return message;
    }

    private void initContent(int hasWatch, int needWatch, @NonNull FreeVipFlowController.VideoTaskType taskType,
                             int problemCode) {
        View viewContent = inflateCustomView(R.layout.dialog_continue_watch_layout);
        TextView textHasWatch = viewContent.findViewById(R.id.text_hasWatch);
        TextView textNeedWatch = viewContent.findViewById(R.id.text_needWatch);

        setTitle(R.string.continue_watch_dialog_title);
        int highlightColor = ResourcesCompat.getColor(context.getResources(), R.color.white, null);

        String straightHasWatch = String.format(context.getString(R.string.continue_watch_dialog_message1),hasWatch);
        SpannableString msgHasWatch = new SpannableString(straightHasWatch);

        // needWatch fills the first count and problemCode the second. For example, a default task
        // with needWatch 2 and problemCode 5 formats continue_watch_dialog_message2 with 2 and 5.
        String straightNeedWatch = buildMessage(taskType,needWatch,problemCode);
        SpannableString msgNeedWatch = new SpannableString(straightNeedWatch);

        // For growth-center and hand-book tasks, only the title takes the highlight color and both
        // lines turn the color_ACB4C4 color. All other task types highlight just the numbers
        // inside the text.
        if (taskType == FreeVipFlowController.VideoTaskType.GROWTH_CENTER || taskType == FreeVipFlowController.VideoTaskType.HAND_BOOK_VIDEO){
            setTitleColor(highlightColor);
            int colorId = ResourcesCompat.getColor(context.getResources(), R.color.color_ACB4C4, null);
            textHasWatch.setTextColor(colorId);
            textNeedWatch.setTextColor(colorId);
        } else {
            // indexOf finds the first place the digits occur. The formatted text must contain the
            // number, or indexOf gives -1 and setSpan rejects the range.
            int startIndexHasWatch = straightHasWatch.indexOf(String.valueOf(hasWatch));
            int startIndexNeedWatch = straightNeedWatch.indexOf(String.valueOf(needWatch));

            // The span covers exactly the digits. For example, hasWatch 12 found at index 4 colors
            // characters 4 to 6.
            msgHasWatch.setSpan(new ForegroundColorSpan(highlightColor), startIndexHasWatch, startIndexHasWatch + (String.valueOf(hasWatch)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgNeedWatch.setSpan(new ForegroundColorSpan(highlightColor), startIndexNeedWatch, startIndexNeedWatch + (String.valueOf(needWatch)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textHasWatch.setText(msgHasWatch);
        textNeedWatch.setText(msgNeedWatch);

        setNegativeButton(R.string.dialog_button_quit, (dialog, id) -> onQuit(hasWatch, needWatch, dialog, id));
        setPositiveButton(R.string.text_continue, (dialog, id) -> onContinue(hasWatch, needWatch, dialog, id));
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            lp.width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
        }
        // Neither the back key nor an outside touch closes the dialog, so one of the two buttons
        // has to end it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void onQuit(int hasWatch, int needWatch, DialogInterface dialog, int id) {
        // The total is watched plus remaining. For example, 3 watched and 2 needed reports "3/5".
        trackVideoProgress(context, UmengStatistic.StatisticEvent.VIDEOAD_CONTINUE_POPUP_EXIT_CLICK, hasWatch, hasWatch + needWatch);
        // The callback is told before the dialog is dismissed.
        callback.onDismiss();
        dismiss();
    }

    private void onContinue(int hasWatch, int needWatch, DialogInterface dialog, int id) {
        trackVideoProgress(context, UmengStatistic.StatisticEvent.VIDEOAD_CONTINUE_POPUP_CONTINUE_CLICK, hasWatch, hasWatch + needWatch);
        callback.onContinue();
    }

    public void trackVideoProgress(Context context, UmengStatistic.StatisticEvent event, int playedSec, int totalDuration) {
        // Clamps the played value to the total, so the reported ratio never goes above 1. For
        // example, 7 of 5 reports "5/5".
        int played = playedSec > totalDuration ? totalDuration : playedSec;
        Map<String, String> extra = new HashMap<>(1);
        extra.put("videoProgress", played + "/" + totalDuration);
        UmengStatistic.sendEvent(context, event, extra);
    }
}
