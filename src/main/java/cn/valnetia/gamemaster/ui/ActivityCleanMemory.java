/*
 * Runs a timed memory-clean screen: a frame animation plays while a label counts from 1 to 100,
 * then after 2.5 seconds the screen switches to a finished state. onCreate starts the sequence at
 * once when the intent carries the from.which string extra; otherwise the button's first click
 * starts it. Both paths call animateCleanStart, then frameAnimator.start, then showCleanFinished.
 * cleanPending, cleared by the delayed runnable, decides whether a click starts a clean or opens
 * ActivityMain.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.uiutils.FrameAnimationDrawable;

public class ActivityCleanMemory extends ActivityBase {

    private ImageView cleanImage;
    private TextView cleanText;
    private TextView progressText;
    private Button cleanButton;
    /**
     * Stays true until the delayed runnable in showCleanFinished sets it false; CleanClickListener
     * reads it to choose between cleaning and going home.
     */
    private Boolean cleanPending = true;
    private FrameAnimationDrawable frameAnimator;

    public static void launch(Context context, boolean isCameFromMessageDialog) {
        // When the screen is not opened from the dialog, the extra passed on is null.
        String extra = isCameFromMessageDialog ? "fromDialog" : null;
        UiUtils.startActivityWithSource(context, ActivityCleanMemory.class, extra);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_memory);
        bindViews();

        // Built before the extra check because both start paths call start on it, and the finish
        // step calls stop.
        frameAnimator = new FrameAnimationDrawable(R.drawable.animation_list, cleanImage);

        // 判断是否从Message Dialog中启动，若是，则直接开始执行清理
        Intent intent = getIntent();
        String extra = intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        // Any non-null value starts the clean automatically, not only "fromDialog".
        if (extra != null) {
            animateCleanStart(true);
            frameAnimator.start();
            showCleanFinished();
        }
    }

    private void bindViews() {
        cleanImage = findViewById(R.id.img_clean_memory);
        cleanText = findViewById(R.id.text_clean);
        progressText = findViewById(R.id.progress_clean);
        cleanButton = findViewById(R.id.button_clean_memory);

        CleanClickListener cleanClickListener = new CleanClickListener();
        cleanButton.setOnClickListener(cleanClickListener);
    }


    private void animateCleanStart(boolean fromCard) {
        AlphaAnimation leftOut;
        // With fromCard true the 0-to-0 alpha keeps the button invisible with no fade; otherwise
        // it fades out from full opacity.
        if (fromCard) {
            cleanButton.setVisibility(View.INVISIBLE);
            leftOut = new AlphaAnimation(0.0f, 0.0f);
        } else {
            cleanButton.setVisibility(View.VISIBLE);
            leftOut = new AlphaAnimation(1.0f, 0.0f);
        }
        // Each call posts a fresh updater with its count at 0, so the label restarts at 1.
        progressText.post(new ProgressTextUpdater(progressText));
        leftOut.setDuration(500);
        AlphaAnimation rightIn = new AlphaAnimation(0.0f, 1.0f);
        rightIn.setDuration(500);
        cleanButton.startAnimation(leftOut);
        cleanText.startAnimation(rightIn);
        progressText.startAnimation(rightIn);
        // When the fade-out ends, the button is hidden and both labels are made visible.
        leftOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cleanButton.setVisibility(View.INVISIBLE);
                cleanText.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    // Counts the shown progress from 1 to 100, one step every 20 ms
    private static class ProgressTextUpdater implements Runnable {
        private final TextView textView;
        private final String progressFormat;
        private int count = 0;

        private ProgressTextUpdater(TextView view) {
            this.textView = view;
            progressFormat = textView.getContext().getString(R.string.clean_progress);
        }

        @Override
        public void run() {
            // Counting before the check makes the first shown value 1; the 101st run posts nothing
            // more, so 100 steps of 20 ms take about 2000 ms, ending before the 2500 ms finish
            // delay.
            count++;
            if (count <= 100) {
                String text = String.format(progressFormat, count);
                textView.setText(text);
                textView.postDelayed(this, 20);
            }
        }
    }


    private void showCleanFinished() {
        // Waits 2500 ms after the clean starts before showing the finished state.
        cleanImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // From here on, a click opens the main screen instead of starting another clean.
                cleanPending = false;
                cleanButton.setClickable(true);
                cleanButton.setText(R.string.btx_back_home);

                AlphaAnimation rightIn = new AlphaAnimation(0.0f, 1.0f);
                rightIn.setDuration(500);
                AlphaAnimation leftOut = new AlphaAnimation(1.0f, 0.0f);
                leftOut.setDuration(500);
                cleanButton.startAnimation(rightIn);
                cleanText.startAnimation(leftOut);
                progressText.startAnimation(leftOut);
                // When the button's fade-in ends, the text shows the finished message, the
                // progress label is hidden and the frame animation stops.
                rightIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cleanText.setText(R.string.clean_finished);
                        cleanText.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.INVISIBLE);

                        cleanButton.setVisibility(View.VISIBLE);
                        frameAnimator.stop();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }, 2500);
    }

    private class CleanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.button_clean_memory) {
                // The event is sent on every click of this button, in both branches.
                UmengStatistic.sendEvent(ActivityCleanMemory.this, UmengStatistic.StatisticEvent.OTHERS_CLEARUP_CLICK_KEY);
                if (cleanPending) {
                    // Clicks stay disabled until the delayed finish runnable turns them back on,
                    // so a second tap can't start another clean during the wait.
                    cleanButton.setClickable(false);
                    animateCleanStart(false);
                    frameAnimator.start();
                    showCleanFinished();
                } else {
                    // Passes "extra_clean_memory_done" as the source when returning to the main
                    // screen.
                    UiUtils.startActivityWithSource(ActivityCleanMemory.this, ActivityMain.class, "extra_clean_memory_done");
                }
            }
        }
    }
}
