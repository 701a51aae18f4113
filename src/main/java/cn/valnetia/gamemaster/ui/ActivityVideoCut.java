/*
 * Runs a cut of a recording at the split points passed in the intent and shows its progress. When
 * the cut ends, it logs the result, shows a toast, notifies the game-moments observers and closes.
 * Both recorder callbacks go through runOnUiThread, so the views change only on the UI thread. A
 * cut starts only on a fresh launch that carries a file name and split points.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.GameMomentRecorder;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.GameMomentsEventHub;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.brisario.viewcommon.utils.ToastUtil;

/**
 * Cuts the clips around a recording's moment tags and shows the progress; the clips then appear
 * in the game-moments list.
 */
public class ActivityVideoCut extends ActivityBase {
    /**
     * These intent keys are written by start and read back in onCreate and onCutFinished; the
     * entrance and button names only feed the statistic event.
     */
    private static final String EXTRA_ENTRANCE_NAME = "entrance_name";
    private static final String EXTRA_BUTTON_NAME = "button_name";
    private static final String EXTRA_FILE_NAME = "file_name";
    private static final String EXTRA_SPLIT_POINTS = "split_points";

    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * If the file name or split points are null, the page closes in onCreate without cutting.
     */
    public static void start(@NonNull Activity activity, String entranceName, String buttonName,
                             String fileName, int[] splitPoints) {
        Intent intent = new Intent(activity, ActivityVideoCut.class);
        intent.putExtra(EXTRA_ENTRANCE_NAME, entranceName);
        intent.putExtra(EXTRA_BUTTON_NAME, buttonName);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        intent.putExtra(EXTRA_SPLIT_POINTS, splitPoints);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        progressBar = findViewById(R.id.video_cut_progress);
        progressText = findViewById(R.id.video_cut_progress_text);
        Intent intent = getIntent();
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        int[] splitPoints = intent.getIntArrayExtra(EXTRA_SPLIT_POINTS);
        // A page restored after the cut has nothing left to do.
        if (savedInstanceState != null || fileName == null || splitPoints == null) {
            finish();
            return;
        }
        // Sets the bar and label to 0 before the recorder reports its first progress.
        showProgress(0);
        GameMomentRecorder.splitVideoAsync(this, fileName, splitPoints, new GameMomentRecorder.SplitVideoCallback() {
            @Override
            public void onProgress(int progress) {
                runOnUiThread(() -> showProgress(progress));
            }

            @Override
            public void onFinished(int result) {
                runOnUiThread(() -> onCutFinished(result));
            }
        });
    }

    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(getString(R.string.video_cut_progress, progress));
    }

    private void onCutFinished(int result) {
        // Any result other than RESULT_SUCCESS counts as a failure, and its number is logged in
        // place of "success"; for example, result 3 is sent as "3".
        boolean success = result == GameMomentRecorder.RESULT_SUCCESS;
        Intent intent = getIntent();
        SensorsStatistic.trackEventWithParams("app_game_moment_cut_result",
                "enter_name", intent.getStringExtra(EXTRA_ENTRANCE_NAME),
                "button_name", intent.getStringExtra(EXTRA_BUTTON_NAME),
                "result", success ? "success" : String.valueOf(result));
        ToastUtil.showStringResToast(success ? R.string.video_cut_success : R.string.video_cut_fail);
        // Observers are notified after success and failure alike, before the page finishes.
        GameMomentsEventHub.getInstance().notifyObservers();
        finish();
    }
}
