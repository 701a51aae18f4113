/*
 * Shows a modal prompt for a foreign-game acceleration reward video in one of two modes, chosen by
 * the type string stored at construction. The static show methods build the dialog, whose
 * constructor fills the text and wires the buttons, and then call loadBackgroundImage, which picks
 * a local drawable and a remote picture and shows the dialog if the activity is still there.
 * Button clicks branch on the same type string to report analytics events, open the VIP screen or
 * start the reward-video flow, and then notify the optional listener. In watch mode the right
 * button builds a FreeVipTask from the task record and hands it to FreeVipFlowController, whose
 * callbacks report play start, play completion and task completion.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.task.bean.TaskBrief;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipFlowController;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipTask;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.LoginCountdown;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialog that is also the click listener for its own exit, left and right buttons, routing each
 * one by view id in onClick.
 */
public class ForeignGameVideoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Key looked up in the task brief's appClientParas map to get the watch-mode body text.
     */
    public static final String REWARD_TIPS_KEY = "rewardTips";

    // 观看免费加速时长
    public static final String WATCH_VIDEO_TYPE = "watch_video";
    // 观看继续加速
    public static final String CONTINUE_WATCH_VIDEO_TYPE = "continue_watch_video";

    /**
     * Mode string, WATCH_VIDEO_TYPE or CONTINUE_WATCH_VIDEO_TYPE as passed by the factories; it
     * drives the text, margin, background, picture URL, analytics popup name and button behaviour,
     * and any other value falls to the default branches.
     */
    private final String reportPlayComplete;

    @NonNull
    private final Activity activity;
    /**
     * When null, watch mode shows empty text and its right button only shows a toast.
     */
    @Nullable
    private final UserTaskManager.TaskRecord task;
    /**
     * Null in watch mode, since showWatchVideoDialog passes none; every call site checks for null.
     */
    @Nullable
    private final VideoDialogListener listener;

    /**
     * Filled by loadBackgroundImage, either directly from a drawable or through Glide.
     */
    private final ImageView backgroundImage;

    /**
     * Watched and required counts, read only by the continue-mode text; watch mode passes 0 for
     * both.
     */
    private final int countHasWatch;
    private final int countNeedWatch;

    /**
     * Private, so it is built only through showContinueWatchDialog or showWatchVideoDialog, which
     * then call loadBackgroundImage to show it.
     */
    private ForeignGameVideoDialog(@NonNull Activity activity,
          String reportPlayComplete,
          @Nullable UserTaskManager.TaskRecord task,
          int countHasWatch,
          int countNeedWatch,
          @Nullable VideoDialogListener listener) {
        super(activity, R.style.TransDialogTheme);
        this.activity = activity;
        this.reportPlayComplete = reportPlayComplete;
        this.task = task;
        this.countHasWatch = countHasWatch;
        this.countNeedWatch = countNeedWatch;
        this.listener = listener;

        DalvolinLog.info("DalvolinAcc", String.format("foreign game video dialog type:%s, countHasWatch:%s, countNeedWatch:%s", reportPlayComplete, countHasWatch, countNeedWatch));
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_video_watch_foreign_game, null);
        backgroundImage = dialogView.findViewById(R.id.dialog_bg);
        // The fields must be assigned before this call, because it reads reportPlayComplete and
        // task to compute the margin and text.
        bindContentView(dialogView);

        dialogView.findViewById(R.id.exit).setOnClickListener(this);
        dialogView.findViewById(R.id.left_btn).setOnClickListener(this);
        dialogView.findViewById(R.id.right_btn).setOnClickListener(this);
        setContentView(dialogView);
        setWindow(activity);
        // Touching outside does not close the dialog, but a cancel such as the back key still
        // reaches the cancel listener below.
        setCanceledOnTouchOutside(false);
        // A cancel counts as a negative answer; Android's dismiss() does not fire the cancel
        // listener, so the exit button's own onNegativeClick call is not doubled.
        this.setOnCancelListener(d -> notifyDismissed(listener, d));
    }

    @Nullable
    private FreeVipTask createTaskRecord() {
        if (task == null) {
            return null;
        }

        int videoSeconds = this.task.getVideoSeconds();
        if (videoSeconds == 0) {
            return null;
        }
        TaskBrief brief = this.task.brief;
        return new FreeVipTask(brief.taskId, "", 4,
              brief.points,
              brief.allTimes,
              brief.completedTimes,
              videoSeconds, null, brief.activityTaskUrl);
    }

    @Nullable
    private String buildPictureUrl(String videoType) {
        if (StringUtils2.isEmpty(videoType)) {
            return null;
        }
        return String.format("%s%s", SundryConfigLoader.config.getPortalPictureBaseUrl(), buildPicturePath(videoType));
    }

    private String buildPicturePath(@NonNull String videoType) {
        // For WATCH_VIDEO_TYPE this gives
        // "newManager/VideoWatchForeignGameA/A-watch_videosource-0.png", appended directly to the
        // configured base URL.
        return String.format("newManager/VideoWatchForeignGameA/A-%ssource-0.png", videoType);
    }

    @Nullable
    private String getContentText() {
        switch (this.reportPlayComplete) {
            case WATCH_VIDEO_TYPE:
                return getRewardTips();
            case CONTINUE_WATCH_VIDEO_TYPE:
                return getWatchTimeText();
            default:
                return "";
        }
    }

    /**
     * The continue layout puts the text higher: 105dp against 146dp for watch and unknown types,
     * converted to pixels for the screen density.
     */
    private int getContentTopMargin(String videoType) {
        int topMarginDp;
        switch (videoType) {
            case WATCH_VIDEO_TYPE:
                topMarginDp = 146;
                break;
            case CONTINUE_WATCH_VIDEO_TYPE:
                topMarginDp = 105;
                break;
            default:
                topMarginDp = 146;
                break;
        }
        return DisplayUtil.dpToPx(UiUtils.getSafeContext(activity), topMarginDp);
    }

    /**
     * WATCH_VIDEO_TYPE breaks out to the shared return, so only continue mode gets a different
     * drawable.
     */
    private int getBackgroundResId(String videoType) {
        switch (videoType) {
            case WATCH_VIDEO_TYPE:
                break;
            case CONTINUE_WATCH_VIDEO_TYPE:
                return R.drawable.video_continue_watch_foreign_game_bg;
            default:
                break;
        }
        return R.drawable.video_watch_foreign_game_bg;
    }

    @NonNull
    private String getWatchTimeText() {
        // Passes countHasWatch then countNeedWatch as the format arguments, e.g. 2 and 5.
        return String.format(UiUtils.getStringById(this.activity, R.string.video_free_accel_time_watch_dialog_content), this.countHasWatch, this.countNeedWatch);
    }

    @Nullable
    private String getRewardTips() {
        if (this.task == null) {
            return "";
        }
        Map<String, String> clientParas = this.task.brief.appClientParas;
        if (clientParas == null) {
            return "";
        }
        String rewardTips = clientParas.get(REWARD_TIPS_KEY);
        if (!TextUtils.isEmpty(rewardTips)) {
            rewardTips = rewardTips.replace("\\n", "\n");
        }
        return rewardTips;
    }


    /**
     * Watch mode opens the VIP store; continue mode only records the "exit" action. Either way the
     * listener gets onNegativeClick, and onClick dismisses afterwards.
     */
    private void onLeftButtonClick() {
        switch (reportPlayComplete) {
            case WATCH_VIDEO_TYPE:
                // 升级VIP
                trackPopupEvent("become_vip");
                UiUtils.launchActivity(getContext(), ActivityVip.class);
                break;
            case CONTINUE_WATCH_VIDEO_TYPE:
                // 结束加速
                trackPopupEvent("exit");
                break;
        }

        if (this.listener != null) {
            this.listener.onNegativeClick();
        }
    }


    /**
     * Only watch mode starts the video flow and dismisses here; in continue mode this method
     * records the action and notifies the listener without dismissing.
     */
    private void onRightButtonClick() {
        switch (reportPlayComplete) {
            case WATCH_VIDEO_TYPE:
                // 看视频领取免费加速时长
                claimFreeAccelTask();
                dismiss();
                trackPopupEvent("get_free_hours");
                break;
            case CONTINUE_WATCH_VIDEO_TYPE:
                // 看视频继续加速
                trackPopupEvent("continue");
                break;
        }
        if (this.listener != null) {
            this.listener.onPositiveClick();
        }
    }

    // 绑定顶部内容(文字)
    private void bindContentView(View dialogView) {
        TextView contentView = dialogView.findViewById(R.id.content_textview);
        // The cast requires the text view to sit in a ConstraintLayout; its top margin is then set
        // by mode.
        ViewGroup.MarginLayoutParams clp = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        clp.topMargin = getContentTopMargin(this.reportPlayComplete);
        contentView.setLayoutParams(clp);
        contentView.setText(getContentText());
    }

    // 加载背景图片
    private void loadBackgroundImage() {

        int backgroundResId = getBackgroundResId(this.reportPlayComplete);

        String pictureUrl = buildPictureUrl(this.reportPlayComplete);
        // Reached only for an empty type; the local drawable is set with no network load.
        if (StringUtils2.isEmpty(pictureUrl)) {
            this.backgroundImage.setImageResource(backgroundResId);
            showIfAllowed();
            return;
        }
        // The local drawable is both placeholder and error image, so a slow or failed download
        // still leaves a background; the picture is not stored in Glide's disk cache.
        RequestOptions options = new RequestOptions().error(backgroundResId);
        Glide.with(this.activity)
              .asBitmap()
              .placeholder(backgroundResId)
              .apply(options)
              .diskCacheStrategy(DiskCacheStrategy.NONE)
              .load(pictureUrl)
              .into(this.backgroundImage);
        // Shown right away without waiting for the download; the placeholder is visible until
        // Glide finishes.
        showIfAllowed();
    }

    /**
     * Maps a cancel to onNegativeClick; the DialogInterface argument is not read.
     */
    private static void notifyDismissed(VideoDialogListener listener, DialogInterface d) {
        if (listener != null) {
            listener.onNegativeClick();
        }
    }

    /**
     * The guide popup name is used for watch mode and the continue name for anything else. The
     * "popup" action goes to Sensors as a show event and any other action as a click event
     * carrying the action, while Umeng gets every action under the popup name.
     */
    private void trackPopupEvent(String action) {
        String popupName = WATCH_VIDEO_TYPE.equals(reportPlayComplete) ?
                "overseas_game_acceleration_motivational_video_guide_popup" :
                "overseas_game_acceleration_motivational_video_continue_watching_popup";
        UmengStatistic.sendEventWithFormattedValue(AppMain.getContext(), popupName, "action", action);
        if ("popup".equals(action)) {
            SensorsStatistic.trackEventWithParams("app_popup_show", "popup_name", popupName, "from", EventReporter.getFromPage());
        } else {
            SensorsStatistic.trackEventWithParams("app_popup_click", "popup_name", popupName, "click_action", action, "from", EventReporter.getFromPage());
        }
    }

    private void trackPlayStart(@Nullable FreeVipTask taskRecord) {
        // Progress is one-based for the video about to play: a task with progress 2 and target 5
        // reports "3" of "5"; a null task gives 0 and 0.
        int videoProgress = taskRecord == null ? 0 : taskRecord.getProgress() + 1;
        int videoCompleteNumber = taskRecord == null ? 0 : taskRecord.getTarget();
        HashMap<String, String> params = new HashMap<>();
        params.put("video_progress", String.valueOf(videoProgress));
        params.put("video_complete_number", String.valueOf(videoCompleteNumber));
        UmengStatistic.sendEventWithMap(activity.getApplicationContext(),
              "overseas_game_acceleration_motivational_video_play_start", params);
        SensorsStatistic.trackEventWithParams("app_motivational_video_play",
              "video_name", "overseas_game_acceleration_motivational_video",
              "video_progress", videoProgress,
              "video_complete_number", videoCompleteNumber,
              "from", EventReporter.getFromPage());
    }

    private void trackPlayComplete(@Nullable FreeVipTask taskRecord) {
        // Uses the same one-based numbering as trackPlayStart.
        int videoProgress = taskRecord == null ? 0 : taskRecord.getProgress() + 1;
        int videoCompleteNumber = taskRecord == null ? 0 : taskRecord.getTarget();
        HashMap<String, String> params = new HashMap<>();
        params.put("video_progress", String.valueOf(videoProgress));
        params.put("video_complete_number", String.valueOf(videoCompleteNumber));
        UmengStatistic.sendEventWithMap(activity.getApplicationContext(),
              "overseas_game_acceleration_motivational_video_play_complete", params);
        SensorsStatistic.trackEventWithParams("app_motivational_video_play_complete",
              "video_name", "overseas_game_acceleration_motivational_video",
              "video_progress", videoProgress,
              "video_complete_number", videoCompleteNumber,
              "from", EventReporter.getFromPage());
    }

    private void trackTaskComplete() {
        UmengStatistic.sendEventByName(AppMain.getContext(), "overseas_game_acceleration_motivational_video_task_complete");
        SensorsStatistic.trackEventWithParams("app_task_complete", "task_name", "overseas_game_acceleration_motivational_video_task", "from", EventReporter.getFromPage());
    }


    // 显示

    // 显示看视频界面
    @Nullable
    public static ForeignGameVideoDialog showContinueWatchDialog(@NonNull Activity activity,
          @Nullable UserTaskManager.TaskRecord task,
          int countHasWatch,
          int countNeedWatch,
          @Nullable VideoDialogListener listener) {
        // Returns null without building anything if the activity is gone; otherwise the dialog is
        // returned after loadBackgroundImage has tried to show it.
        if (UiUtils.isActivityGone(activity)) {
            return null;
        }
        ForeignGameVideoDialog myDialog = new ForeignGameVideoDialog(activity, CONTINUE_WATCH_VIDEO_TYPE, task, countHasWatch, countNeedWatch, listener);
        myDialog.loadBackgroundImage();
        return myDialog;
    }

    private void showIfAllowed() {
        // Re-checks the activity so show() is not called for a gone activity, and the "popup"
        // event is sent only for a dialog actually shown.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        this.show();
        trackPopupEvent("popup");
    }

    public static void showWatchVideoDialog(@NonNull Activity activity,
            @Nullable UserTaskManager.TaskRecord task) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // No listener and zero counts, since watch mode reads neither; the dialog is not returned
        // to the caller.
        ForeignGameVideoDialog myDialog = new ForeignGameVideoDialog(activity, WATCH_VIDEO_TYPE, task, 0, 0, null);
        myDialog.loadBackgroundImage();
    }

    private void claimFreeAccelTask() {
        FreeVipTask taskItem = createTaskRecord();
        if (taskItem == null) {
            ToastUtil.showToast(UiUtils.getStringById(activity, R.string.free_vip_growth_task_not_fit_notify_toast));
            return;
        }
        // Only onPassed, onVideoComplete and onAdShown act; failure and cancel are ignored, and
        // the dialog has already been dismissed by then.
        FreeVipFlowController.VideoFlowCallback callback = new FreeVipFlowController.VideoFlowCallback() {
            @Override
            public void onFailed(String errorMsg) {
            }

            @Override
            public void onPassed(FreeVipTask item) {
                ToastUtil.showToastRes(AppMain.getContext(), R.string.partial_time_task_done_toast);
                // Posted to the main thread so the remaining login time is pushed to views from
                // the UI thread.
                MainThreadHandler.getInstance().post(this::refreshUserInfo);
                trackTaskComplete();
            }

            @Override
            public void onVideoComplete() {
                trackPlayComplete(taskItem);
            }

            @Override
            public void onTaskComplete() {
                //do nothing
            }

            @Override
            public void onAdShown() {
                trackPlayStart(taskItem);
            }

            @Override
            public void onCancel() {
                //do nothing
            }

            private void refreshUserInfo() {
                EventDispatcher.notifyTimeUpdate(LoginCountdown.getInstance().getRemainingMillis());
            }
        };
        // taskItem is non-null here and is captured by the callbacks for the play start and
        // complete events.
        FreeVipFlowController.getInstance().startWatchingVideo(taskItem, activity, FreeVipFlowController.VideoTaskType.FOREIGN_GAME_VIDEO, callback);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Resource ids are compared in a switch, which the lint suppression above allows.
        switch (v.getId()) {
            case R.id.exit:
                // Exit records "close", dismisses and reports a negative answer, the same outcome
                // as a cancel.
                trackPopupEvent("close");
                this.dismiss();
                VideoDialogListener listener = this.listener;
                if (listener != null) {
                    listener.onNegativeClick();
                }
                break;

            case R.id.left_btn:
                // Left always dismisses after its handler; right does not, see onRightButtonClick.
                this.onLeftButtonClick();
                this.dismiss();
                break;
            case R.id.right_btn:
                this.onRightButtonClick();
                break;
        }
    }

    /**
     * Source-only marker for parameters and fields; it is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface ViewTarget { }

    /**
     * Outcome callback: onPositiveClick after the right button, onNegativeClick after the left
     * button, the exit button or a cancel.
     */
    public interface VideoDialogListener {

        void onPositiveClick();

        void onNegativeClick();
    }
}
