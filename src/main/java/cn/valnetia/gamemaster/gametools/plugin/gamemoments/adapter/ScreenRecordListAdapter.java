/*
 * Shows saved screen recordings in a RecyclerView, one row per ScreenRecordItem, with the
 * recording time, the file size and buttons to build a cut video, save to the gallery or delete.
 * Each row's view holder wires its buttons to the current item on every bind. Building checks
 * storage permission, then needs cached split points for the file's base name before opening
 * ActivityVideoCut. Saving exports on a background thread while the row spins its download icon.
 * Deleting removes the file and tells the adapter, which passes a data-changed signal to its
 * owner. Button outcomes go to analytics events.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.gametools.data.ToolEntrance;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.gametools.data.ScreenRecordItem;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.GameMomentRecorder;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.SplitPointCache;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityVideoCut;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.StorageInfo;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.io.File;
import java.util.List;

public class ScreenRecordListAdapter extends RecyclerView.Adapter<ScreenRecordListAdapter.ScreenRecordViewHolder> {

    /**
     * Held as given, not copied; refreshData clears and refills this same list, so the caller's
     * list changes with it.
     */
    private final List<ScreenRecordItem> items;
    private final DataChangedListener listener;

    public interface DataChangedListener {
        void onDataChanged();
    }

    public ScreenRecordListAdapter(List<ScreenRecordItem> itemList, DataChangedListener listener) {
        this.items = itemList;
        this.listener = listener;
    }

    /**
     * Bound as each holder's delete listener. The deleted item is ignored and not removed here;
     * the owner is only told that the data changed, and the rows update once refreshData is
     * called.
     */
    private void onItemDataChanged(ScreenRecordItem item) {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    @NonNull
    @Override
    public ScreenRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_moment_screen_record, parent, false);
        // Every holder shares this adapter's delete handler through a method reference.
        return new ScreenRecordViewHolder(itemView, this::onItemDataChanged);
    }

    @Override
    public void onBindViewHolder(@NonNull ScreenRecordViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list and redraws every row, because only a change to the full data set is
     * signalled.
     */
    public void refreshData(@NonNull List<ScreenRecordItem> itemList) {
        this.items.clear();
        this.items.addAll(itemList);
        notifyDataSetChanged();
    }

    static class ScreenRecordViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView sizeView;
        private final ImageView downloadIcon;
        private final ImageView deleteIcon;
        private final TextView buildButton;
        private final TextView saveAgainButton;
        /**
         * A new animator replaces this one each time a save starts; it is kept only so that
         * resetDownloadIcon can cancel it.
         */
        private ObjectAnimator downloadAnimator;
        private final ItemDeleteListener listener;

        public interface ItemDeleteListener {
            void onItemDeleted(@NonNull ScreenRecordItem item);
        }

        ScreenRecordViewHolder(@NonNull View itemView, ItemDeleteListener listener) {
            super(itemView);
            this.listener = listener;
            nameView = itemView.findViewById(R.id.tv_screen_record_name);
            sizeView = itemView.findViewById(R.id.tv_screen_record_size);
            downloadIcon = itemView.findViewById(R.id.iv_screen_record_download_icon);
            deleteIcon = itemView.findViewById(R.id.iv_screen_record_delete_icon);
            buildButton = itemView.findViewById(R.id.build_button);
            saveAgainButton = itemView.findViewById(R.id.save_again_button);
        }

        /**
         * Listeners are set again on every bind because holders are recycled; each lambda captures
         * the item shown now, not an earlier one.
         */
        void bind(@NonNull ScreenRecordItem screenRecordItem){
            bindTime(screenRecordItem);
            sizeView.setText(StorageInfo.formatSize(screenRecordItem.getSizeBytes()));
            buildButton.setOnClickListener(v ->startGenerate(screenRecordItem, "generate"));
            saveAgainButton.setOnClickListener(v -> startGenerate(screenRecordItem, "regenerate"));
            bindButtons(screenRecordItem);
            downloadIcon.setOnClickListener(v -> startDownload(screenRecordItem));
            deleteIcon.setOnClickListener(v -> showDeleteDialog(screenRecordItem));
        }

        /**
         * Reads the recording time from the file name: for 12345.mp4 the base name 12345 is taken
         * as epoch milliseconds and formatted. A name without .mp4 leaves the text as it was, and
         * a base name that is not a number makes parseLong throw NumberFormatException.
         */
        private void bindTime(@NonNull ScreenRecordItem screenRecordItem) {
            String fileName = getBaseName(screenRecordItem);
            if (fileName == null) {
                return;
            }
            long mills = Long.parseLong(fileName);
            String time = TimeUtils.formatTime(mills, "yyyy-MM-dd HH:mm:ss", "");
            nameView.setText(time);
        }

        private void bindButtons(@NonNull ScreenRecordItem data) {
            // Keyed by file name. The record is written in startStampedCut, so after the first
            // build the row shows the regenerate button.
            boolean hasGenerated = AppSettings.getInstance().hasScreenRecordCutVideoRecord(data.getFileName());
            if (hasGenerated) {
                saveAgainButton.setVisibility(View.VISIBLE);
                buildButton.setVisibility(View.GONE);
            } else {
                saveAgainButton.setVisibility(View.GONE);
                buildButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The click is logged before any check, so every click is counted, even one that later
         * fails and is reported through reportResult.
         */
        private void startGenerate(@NonNull ScreenRecordItem data, @NonNull String btnName) {
            SensorsStatistic.trackEventWhenReady("app_record_btn_click", "btn_name", btnName);
            // Uses the app's current activity rather than the row's context; if that activity is
            // gone, the attempt ends with failed_activity_destroy.
            Activity activity = ActivityBase.getCurrentActivity();
            if (UiUtils.isActivityGone(activity)) {
                reportResult(btnName, "failed_activity_destroy");
                return;
            }
            GameMomentRecorder.getInstance().checkStoragePermission(result -> {
                onCutPermissionResult(activity, data, btnName, result);
            });
        }

        private void onCutPermissionResult(@NonNull Activity activity, @NonNull ScreenRecordItem data, @NonNull String btnName, boolean success) {
            if (success) {
                // Posted to the main thread so that the button changes and the activity start run
                // there, whatever thread the permission callback uses.
                MainThreadHandler.getInstance().post(() -> startStampedCut(data, btnName, activity));
            } else {
                reportResult(btnName, "failed_no_storage_permission");
            }
        }

        private void startStampedCut(ScreenRecordItem data, String btnName, Activity activity) {
            // Looks for the first non-null entrance whose key is game_time; its name becomes the
            // title passed to the cut screen, or an empty string if none matches.
            List<ToolEntrance> toolEntrances = ToolEntranceRepository.getEntrances();
            ToolEntrance timestampEntrance = null;
            for (ToolEntrance toolEntrance : toolEntrances) {
                if (toolEntrance != null && StringUtils2.isEqual(toolEntrance.getKey(), "game_time")) {
                    timestampEntrance = toolEntrance;
                    break;
                }
            }
            String baseName = getBaseName(data);
            if (baseName == null) {
                reportResult(btnName, "fail_file_name_null");
                return;
            }
            // Split points are looked up by base name. Without them there is nothing to cut at, so
            // the user sees a toast and the attempt fails.
            int[] splitPoints = SplitPointCache.getInstance().getSplitPoints(baseName);
            if (splitPoints == null) {
                ToastUtil.showStringResToast(R.string.game_moment_record_no_moment_stamp_remind);
                reportResult(btnName, "fail_no_moment_stamp");
                return;
            }
            // Stored before launching so that bindButtons shows the regenerate button on later
            // binds; the two visibility calls update this row now, without waiting for a rebind.
            AppSettings.getInstance().addScreenRecordCutVideoRecord(data.getFileName());
            saveAgainButton.setVisibility(View.VISIBLE);
            buildButton.setVisibility(View.GONE);
            ActivityVideoCut.start(
                    activity,
                    timestampEntrance == null ? "" : timestampEntrance.getName(),
                    btnName,
                    data.getFileName(),
                    splitPoints);
        }

        /**
         * Cuts the name at the first .mp4, and the match is case-sensitive: abc.mp4 gives abc,
         * a.mp4.bak gives a, and clip.MP4 gives null.
         */
        private String getBaseName(ScreenRecordItem data) {
            String name = data.getFileName();
            if (StringUtils2.isEmpty(name)) {
                return null;
            }
            final String suffix = ".mp4";
            int pos = name.indexOf(suffix);
            if (pos < 0) {
                return null;
            }
            int end = name.length() - 1;
            if (pos > end) {
                return null;
            }
            String baseName = name.substring(0, pos);
            return baseName;
        }

        /**
         * Unlike building, a save that meets a gone activity or a denied permission ends silently,
         * with no toast and no analytics event.
         */
        private void startDownload(@NonNull ScreenRecordItem data) {
            Activity activity = ActivityBase.getCurrentActivity();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            GameMomentRecorder.getInstance().checkStoragePermission(result -> {
                onStoragePermissionResult(activity, data, result);
            });
        }

        private void onStoragePermissionResult(Activity activity, ScreenRecordItem data, boolean success) {
            if (!success) {
                return;
            }
            // The export runs off the main thread, in a task named insertVideo.
            ThreadHelper.runAsync("insertVideo", () -> saveToGallery(activity, data));
        }

        /**
         * 将视频保存到相册
         *
         * @param data 录屏文件
         */
        private void saveToGallery(Activity activity, ScreenRecordItem data) {
            // The UI changes are posted because this runs on a background thread. The busy state
            // is posted before the export and cleared after it, whether or not the export
            // succeeds.
            postSavingState(true);
            boolean success =  GameMomentRecorder.exportToGallery(activity, data.getFilePath(), data.getFileName());
            postSavingState(false);
            if (success) {
                // Only success is announced; after a failed export the icon is simply restored.
                ToastUtil.showStringResToast(R.string.game_moment_video_download_success);
            }
        }

        private void postSavingState(boolean active) {
            MainThreadHandler.getInstance().post(() -> setSavingState(active));
        }

        /**
         * 删除确认框
         *
         * @param data 录屏文件
         */
        private void showDeleteDialog(@NonNull ScreenRecordItem data) {
            Activity activity = ActivityBase.getCurrentActivity();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            MainContentDialog dialog = new MainContentDialog(activity);
            dialog.setMessage(activity.getResources().getString(R.string.game_moment_delete_origin_video_remind));
            // Confirm deletes the file tree at the item's path, then notifies the listener, then
            // closes the dialog; cancel only closes it.
            dialog.setPositiveButton(R.string.confirm, (_dialog, _which) -> {
                FileUtils.deleteFileTree(new File(data.getFilePath()));
                if (listener != null) {
                    listener.onItemDeleted(data);
                }
                _dialog.dismiss();
            });
            dialog.setNegativeButton(R.string.cancel, (_dialog, _which) -> _dialog.dismiss());
            dialog.setMessageGravity(Gravity.LEFT);
            dialog.hideTitle();
            dialog.show();
        }

        private void setSavingState(boolean active) {
            if (active) {
                // All four controls are disabled while saving, so no second save, build or delete
                // can start on this row.
                setButtonsEnabled(false);
                startDownloadAnimation();
            } else {
                setButtonsEnabled(true);
                resetDownloadIcon();
            }
        }

        private void setButtonsEnabled(boolean enabled) {
            buildButton.setEnabled(enabled);
            saveAgainButton.setEnabled(enabled);
            deleteIcon.setEnabled(enabled);
            downloadIcon.setEnabled(enabled);
        }

        private void startDownloadAnimation() {
            downloadIcon.setImageResource(R.drawable.game_moment_save_loading);
            // One full turn every 1000 ms at constant speed, repeating until it is cancelled.
            downloadAnimator = ObjectAnimator.ofFloat(downloadIcon, "rotation", 0, 90, 180, 270, 360);
            downloadAnimator.setDuration(1000);
            downloadAnimator.setRepeatMode(ValueAnimator.RESTART);
            downloadAnimator.setInterpolator(new LinearInterpolator());
            downloadAnimator.setRepeatCount(ValueAnimator.INFINITE);
            downloadAnimator.start();
        }

        private void resetDownloadIcon() {
            if (downloadAnimator != null) {
                // Cancelling leaves the icon at whatever angle it had reached, so its rotation is
                // set back to 0 below.
                downloadAnimator.cancel();
            }
            downloadIcon.setImageResource(R.drawable.game_moment_download_icon);
            downloadIcon.setRotation(0);
        }

        /**
         * Pairs with the click event from startGenerate, tagging the same button name with a
         * result code.
         */
        private void reportResult(String btnName, String result) {
            SensorsStatistic.trackEventWhenReady("app_record_btn_click_result",
                    "btn_name", btnName,
                    "result", result);
        }
    }

}
