/*
 * Runs an animated cleanup scan screen: on create it estimates a RAM figure from the time since
 * the last RAM clean and shows a spinning pointer and a growing wave. It also starts a background
 * scan that counts pending install packages. Progress from the RAM animator and from the scanner
 * goes through enqueueStep, which scores RAM and package count as a grade. Each time the grade
 * drops, a ScanStep is queued and played as an AnimatorSet that counts the grade down, moves the
 * texts and fades the header colour. When the scan has ended and no step is left, showFinalResult
 * shows the final values, fades the wave and enables the clean buttons.
 */
package cn.valnetia.gamemaster.ui.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.PendingDeleteScanner;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityCleanInstallPackages;
import cn.valnetia.gamemaster.ui.ActivityCleanRam;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;


import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 垃圾清理首页
 *
 */
public class ActivityClean extends ActivityBase implements View.OnClickListener{

    /**
     * Request code used to recognise the return from the RAM clean screen in onActivityResult.
     */
    private static final int REQUEST_CODE_CLEAN_RAM = 101;
    /**
     * RAM values above this count as high: they lower the grade, show as a number and enable the
     * RAM clean button; values at or below it score the full 50 and show the good-status text.
     */
    private static final int RAM_THRESHOLD = 99;
    /**
     * Upper bound of the estimated RAM range; at exactly this value the RAM part of the grade is
     * 50 * 0 / 1000 = 0.
     */
    private static final int MAX_RAM_VALUE = 1099;
    private static final int RAM_GRADE_FACTOR = 50;
    private static final int PACKAGE_GRADE_FACTOR = 50;
    /**
     * The RAM figure counts up from 0 to its estimate over this many milliseconds.
     */
    private static final int RAM_ANIMATION_DURATION = 3000;
    /**
     * Used twice: as the delay before the package scan starts and as the length of one pointer
     * turn.
     */
    private static final int SCAN_DELAY = 2000;
    /**
     * onRamAnimationUpdate lets a progress update through at most once per this many milliseconds.
     */
    private static final int PROGRESS_THROTTLE_MS = 500;

    private View upperHalfLayout;
    private View scanAnimationLayout;
    private ImageView scanPointer;
    private ImageView scanWave;
    private ImageView scanGridBg;
    private TextView scanGradeText;
    private TextView scanFilePathText;

    private TextView cleanRamText;
    private TextView installPackageText;
    private Button cleanRamButton;
    private Button cleanInstallPackageButton;

    /**
     * Entries of the download directory, already shortened by the storage prefix; one is taken per
     * throttled RAM tick until the package scan starts.
     */
    private final Queue<String> pendingPaths = new LinkedList<>();
    /**
     * Grade-drop steps waiting to be played in order; only playNextStep removes them.
     */
    private final Queue<ScanStep> pendingSteps = new LinkedList<>();
    /**
     * Paths reported while a step was playing without lowering the grade; they become the path
     * list of the next step.
     */
    private final Queue<String> pendingPackages = new LinkedList<>();
    private ValueAnimator ramAnimator;
    private AnimatorSet stepAnimatorSet;
    private AnimatorSet pointerAnimatorSet;
    private int ramValue;
    private int installPackageCount;
    /**
     * Grade at the end of the last queued step, not the grade on screen, so new steps start where
     * the queue ends.
     */
    private int currentGrade;
    private int lastRamValue;
    private int lastPackageCount;
    private int animatedRamValue;
    /**
     * External storage root, cut from the front of each path before it is shown.
     */
    private String storagePrefix;
    /**
     * Set once the package scan begins; from then on RAM ticks no longer queue progress.
     */
    private boolean scanning;
    /**
     * Set by the scanner listener; playNextStep's end listener checks it to decide whether to show
     * the final result.
     */
    private boolean scanFinished;
    private long lastUpdateTime;

    /**
     * post defers adjustScanLayout to a later turn of the UI thread, when the views may have
     * sizes; adjustScanLayout returns early while the width is still 0.
     */
    private void postLayoutAdjust() {
        scanAnimationLayout.post(this::adjustScanLayout);
    }

    /**
     * Polls every element into a new list in FIFO order, so the queue is empty afterwards; an
     * empty queue gives an empty list.
     */
    @NonNull
    private List<String> drainQueue(@NonNull Queue<String> queue) {
        List<String> result = new ArrayList<>();
        while (!queue.isEmpty()) {
            result.add(queue.poll());
        }
        return result;
    }

    /**
     * Shows the final target values (ramValue, not the animated one) with their grade and colour,
     * stops the pointer and RAM animators, then fades the wave; the buttons are enabled when the
     * fade ends.
     */
    private void showFinalResult() {
        updateDisplay(this.ramValue, this.installPackageCount);
        cancelPointerAnimation();
        cancelRamAnimation();
        fadeOutWave();
    }

    /**
     * Buttons stay disabled during the scan. The package scan is delayed by SCAN_DELAY, so for
     * that time the RAM animation alone feeds progress with download paths.
     */
    private void startScan() {
        updateButtons(false);
        startPointerAnimation();
        startInitialRamAnimation();
        MainThreadHandler.getInstance().postDelayed(this::startInstallPackageScan, SCAN_DELAY);
    }

    /**
     * The delayed post can run after the screen is gone, so a destroyed activity does nothing.
     */
    private void startInstallPackageScan() {
        if (isDestroyed()) {
            return;
        }
        scanning = true;
        // cancel and finish both read the count from the scanner's list. They show the result only
        // when no step is playing or queued; otherwise the last step's end listener shows it.
        PendingDeleteScanner.getInstance().startScan(getApplicationContext(), new PendingDeleteScanner.ScanTask.ScanListener() {
            @Override
            public void cancel() {
                installPackageCount = PendingDeleteScanner.getInstance().getList().size();
                scanFinished = true;
                if (!checkAnimating() && pendingSteps.isEmpty()) {
                    ActivityClean.this.showFinalResult();
                }
            }

            @Override
            public void finish() {
                installPackageCount = PendingDeleteScanner.getInstance().getList().size();
                scanFinished = true;
                if (!checkAnimating() && pendingSteps.isEmpty()) {
                    ActivityClean.this.showFinalResult();
                }
            }

            @Override
            public void update(@NonNull String path, int count) {
                // Each scanner update becomes an animated step paired with the latest animated RAM
                // value and the scanned path without the storage prefix.
                installPackageCount = count;
                ActivityClean.this.updateProgress(animatedRamValue, installPackageCount, ActivityClean.this.stripStoragePrefix(path), true);
            }
        });
    }

    /**
     * Sets every display field at once, without animation, and makes the grade it derives the new
     * currentGrade.
     */
    private void updateDisplay(int ramValue, int installPackageCount) {
        setRamText(ramValue, false);
        setInstallPackageText(installPackageCount);
        currentGrade = calculateGrade(ramValue, installPackageCount);
        setGradeText(currentGrade);
        updateBackgroundColor(currentGrade);
    }

    /**
     * Maps a grade to a plain RGB value without alpha: 74 or below is one fixed colour, 75 to 82
     * and 83 to 89 are linear ramps in the grade, and 90 or more, as well as any negative grade,
     * give the default 0x4A81FF. The result is later turned into "#RRGGBB" text.
     */
    private int gradeToColor(int grade) {
        int color = 0x4A81FF;
        if (grade < 0) {
            return color;
        }
        if (grade <= 74) {
            return 0xFF584E;
        }
        if (grade <= 82) {
            return 16760402 + (((74 - grade) * 11877459) / 8);
        }
        if (grade <= 89) {
            return 16734286 + (((82 - grade) * -26116) / 7);
        }
        return color;
    }

    /**
     * The grade is a RAM part plus a package part. Example: RAM 599 gives 50 * (1099 - 599) / 1000
     * = 25; three packages give 50 - 5 * 3 = 35; grade 60. Seven packages give 15, eight or more
     * give 10. RAM of 99 or less with no packages gives the maximum of 100.
     */
    private int calculateGrade(int ramMemorySize, int packageNum) {
        // ram的分值，[0, 50]分值
        int ramValue = ramMemorySize > RAM_THRESHOLD ? RAM_GRADE_FACTOR * (MAX_RAM_VALUE - ramMemorySize) / 1000 : 50;
        // 安装包的分值
        int packageValue = packageNum < 8 ? PACKAGE_GRADE_FACTOR - 5 * packageNum : 10;
        return ramValue + packageValue;
    }

    /**
     * The caller passes milliseconds divided by 1000 and then by 60. Below 0 or at 60 and above,
     * the result is random between 899 and 1099; below 10 it is 0; from 40 to 59 it is random
     * between 599 and 899. From 10 to 39 it is the previous clean value minus 200 (500 gives 300),
     * or 0 when the previous value was below 99. Previous values from 99 to 298 give 98 or less,
     * which is not counted as high RAM.
     */
    static int estimateRamValue(long hours, int previous) {
        if (hours < 0 || hours >= 60) {
            return UiUtils.randomInt(899, MAX_RAM_VALUE);
        } else if (hours < 10) {
            return 0;
        } else if (hours < 40) {
            return previous >= RAM_THRESHOLD ? previous - 200 : 0;
        } else {
            return UiUtils.randomInt(599, 899);
        }
    }

    /**
     * Lists only the direct entries of the download directory, without recursion, and returns
     * without adding anything when the directory is absent or cannot be listed. storagePrefix must
     * already be set.
     */
    private void collectScanPaths() {
        File file = PendingDeleteScanner.getDownloadDir();
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        for (File file1 : files) {
            final String filePath = stripStoragePrefix(file1.getAbsolutePath());
            pendingPaths.offer(filePath);
        }

    }

    /**
     * Collects base-16 digits from the lowest upward and reverses them, without leading zeros:
     * 0x4A81FF becomes "4A81FF" and 0 becomes an empty string. Callers pass colour values without
     * an alpha byte, so the input is non-negative.
     */
    private static String toHexString(int iSource) {
        StringBuffer sbHexString = new StringBuffer();
        char chars[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
                'B', 'C', 'D', 'E', 'F'};
        int i = iSource;
        while (i != 0) {
            sbHexString.append(chars[i % 16]);
            i = i / 16;
        }
        return sbHexString.reverse().toString();
    }

    /**
     * Before the first step there is no set, so the answer is false.
     */
    private boolean checkAnimating() {
        if (stepAnimatorSet == null) {
            return false;
        }

        return stepAnimatorSet.isRunning() || stepAnimatorSet.isStarted();

    }

    /**
     * Sizes the pointer and grid to 75% of the shorter side of the scan area, scaling both by the
     * same factor. Example: an 800x600 area gives 450; a 300 px pointer gives a rate of 1.5, so a
     * 400 px grid becomes 600 px. angle holds the pointer's current width.
     */
    private void adjustScanLayout() {
        // 100%布局时的宽度
        int layoutWidth= (int) (Math.min(scanAnimationLayout.getWidth(), scanAnimationLayout.getHeight()) * 0.75);
        if (layoutWidth == 0) {
            return;
        }
        // 计算的比例
        float rate = layoutWidth * 1.0f / scanPointer.getWidth();

        int gridWidth = scanGridBg.getWidth();
        if (rate == 0 || gridWidth ==0) {
            return;
        }

        float angle = scanPointer.getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scanPointer.getLayoutParams();
        params.width = params.height = (int) (angle * rate);
        scanPointer.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) scanGridBg.getLayoutParams();
        params.width = params.height = (int) (gridWidth * rate);
        scanGridBg.setLayoutParams(params);
    }

    /**
     * 执行ram动画
     */
    private void onRamAnimationUpdate(ValueAnimator animation) {
        // Stores every frame's value, which scanner updates later pair with their counts, but
        // queues progress only before the package scan starts and only when PROGRESS_THROTTLE_MS
        // has passed. The first frame always passes because lastUpdateTime starts at 0.
        this.animatedRamValue = (int) animation.getAnimatedValue();
        final long currentTime = System.currentTimeMillis();
        String filePath = null;
        if (!scanning && lastUpdateTime + PROGRESS_THROTTLE_MS < currentTime) {
            lastUpdateTime = currentTime;
            if (!pendingPaths.isEmpty()) {
                filePath = pendingPaths.poll();
            }
            this.updateProgress(this.animatedRamValue, this.installPackageCount, filePath, true);
        }
    }

    /**
     * 执行波浪动画
     */
    private void onWaveAnimationUpdate(AnimatorSet waveAnimatorSet, ValueAnimator animation) {
        // Once the wave alpha falls below 0.1, both images are hidden and the set is cancelled.
        // Cancelling still delivers onAnimationEnd to the listener added in fadeOutWave, so the
        // buttons are enabled either way.
        if ((float) animation.getAnimatedValue() < 0.1f) {
            scanWave.setVisibility(View.GONE);
            scanPointer.setVisibility(View.GONE);
            waveAnimatorSet.cancel();
        }
    }

    /**
     * The grade comes from the animator; RAM, package count and path are interpolated by the same
     * fraction. The path index is round(fraction * (size - 1)): five paths at fraction 0.6 give
     * round(2.4), which is 2. The flags come from playNextStep, so an empty path list is never
     * indexed.
     */
    private void onStepAnimationUpdate(boolean isRam, ScanStep data, boolean isPackage, boolean isPath,
                           ValueAnimator animation) {
        int grade = (int) animation.getAnimatedValue();
        setGradeText(grade);

        float fraction = animation.getAnimatedFraction();
        if (isRam) {
            int diffSize = data.nextRamValue - data.ramValue;
            float value = fraction * diffSize + data.ramValue;
            setRamText(Math.round(value), true);
        }

        if (isPackage) {
            int diffSize = data.nextInstallPackageSize - data.installPackageSize;
            float value = fraction * diffSize + data.installPackageSize;
            setInstallPackageText(Math.round(value));
        }

        if (isPath) {
            int size = data.pathList.size() - 1;
            int index = Math.round(fraction * size);
            String filePath = data.pathList.get(index);
            setFilePathText(filePath);
        }
    }

    /**
     * The evaluator returns a value without alpha, so its "#RRGGBB" text parses to an opaque
     * colour for the header and the status bar.
     */
    private void onColorAnimationUpdate(ValueAnimator animation) {
        // 颜色变化
        int rgb = (int) animation.getAnimatedValue();
        String hexRgb = toHexString(rgb);
        int color = Color.parseColor("#" + hexRgb);
        upperHalfLayout.setBackgroundColor(color);
        ScreenUtils.setStatusBarColor(ActivityClean.this, color, 0);
    }

    private boolean isHighRam(int ramMemorySize) {
        return ramMemorySize > RAM_THRESHOLD;
    }

    /**
     * Cuts as many leading characters as the prefix is long, with no check that the path starts
     * with it; the path is returned unchanged when no prefix is set.
     */
    private String stripStoragePrefix(@NonNull String filePath) {
        if (TextUtils.isEmpty(this.storagePrefix)) {
            return filePath;
        } else {
            return filePath.substring(this.storagePrefix.length());
        }
    }

    /**
     * Steps only ever lower the grade. If the new grade is not below currentGrade, the path is
     * shown at once, or kept for the next step while one is playing. Otherwise a step from the
     * last queued state to the new one is built, carrying the kept paths. The last-state fields
     * are moved to its end, and playback starts if nothing is running. Example: from 100, RAM 599
     * with 0 packages gives 75, so a 100-to-75 step is queued.
     */
    private void enqueueStep(int nextRamMemorySize, int nextPackageNum, String path) {
        int nextGrade = calculateGrade(nextRamMemorySize, nextPackageNum);
        int grade = currentGrade;
        if (grade <= nextGrade) {
            if (checkAnimating()) {
                // 如果正在执行动画，则先加入pendingPackages
                pendingPackages.offer(path);
            } else {
                setFilePathText(path);
            }
            return;
        }
        int color = gradeToColor(grade);
        int newColor = gradeToColor(nextGrade);
        ScanStep data = new ScanStep(lastRamValue, nextRamMemorySize, lastPackageCount,
                nextPackageNum, currentGrade, nextGrade, color, newColor,
                drainQueue(pendingPackages));
        pendingSteps.offer(data);
        this.currentGrade = nextGrade;
        this.lastRamValue = nextRamMemorySize;
        this.lastPackageCount = nextPackageNum;
        this.animatedRamValue = nextRamMemorySize;
        if (!checkAnimating()) {
            playNextStep();
        }
    }

    /**
     * A value of 99 or less is shown at once as the good status and creates no animator, so no
     * download paths are queued in that case. A higher value counts up once from 0.
     */
    private void startRamAnimation(int maxRamMemorySize) {
        if (!isHighRam(maxRamMemorySize)) {
            setRamText(maxRamMemorySize, false);
            return;
        }
        ramAnimator = ValueAnimator.ofInt(0, maxRamMemorySize);
        ramAnimator.setDuration(RAM_ANIMATION_DURATION);
        ramAnimator.setRepeatCount(0);
        ramAnimator.setRepeatMode(ValueAnimator.RESTART);
        ramAnimator.addUpdateListener(this::onRamAnimationUpdate);
        ramAnimator.start();
    }

    private void cancelRamAnimation() {
        if (ramAnimator != null) {
            ramAnimator.cancel();
        }
    }

    /**
     * Measures the time since the last recorded RAM clean and resets the animated value to 0, so
     * scanner updates before the first frame pair with 0.
     */
    private void startInitialRamAnimation() {
        // 计算ram大小
        long hours = (System.currentTimeMillis() - AppSettings.getInstance().getLastCleanRamTime()) / 1000 / 60;
        this.ramValue = estimateRamValue(hours, AppSettings.getInstance().getLastCleanRamValue());
        this.animatedRamValue = 0;
        startRamAnimation(this.ramValue);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each action first sends its statistics event; the back icon calls finish directly, so
        // onBackPressed and its event are not used for it.
        switch (v.getId()) {
            case R.id.btn_clean_ram:
                UmengStatistic.sendEvent(getApplicationContext(), UmengStatistic.StatisticEvent.OTHERS_CLEARUP_CLICK_KEY);
                openRamClean();
                break;
            case R.id.btn_clean_install_package:
                UmengStatistic.sendEvent(getApplicationContext(), UmengStatistic.StatisticEvent.OTHERS_CLEARUP_CLICK_APK);
                openInstallPackageClean();
                break;
            case R.id.iv_back:
                reportBackClick();
                finish();
                break;
        }

    }

    private void reportBackClick() {
        UmengStatistic.sendEvent(getApplicationContext(), UmengStatistic.StatisticEvent.OTHERS_CLEARUP_CLICK_BACK);
    }

    /**
     * A single rotation value turns from the current angle to 360. The set duration applies to
     * each child, so each repeat of the turn and of the wave growth from 0 to 2x takes SCAN_DELAY;
     * all repeat until cancelled.
     */
    private void startPointerAnimation() {
        pointerAnimatorSet = new AnimatorSet();
        final ValueAnimator rotation = ObjectAnimator.ofFloat(scanPointer, "rotation", 360);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        final ValueAnimator waveScaleX = ObjectAnimator.ofFloat(scanWave, "scaleX", 0, 2);
        waveScaleX.setRepeatCount(ValueAnimator.INFINITE);
        final ValueAnimator waveScaleY = ObjectAnimator.ofFloat(scanWave, "scaleY", 0, 2);
        waveScaleY.setRepeatCount(ValueAnimator.INFINITE);
        pointerAnimatorSet.setDuration(SCAN_DELAY);
        pointerAnimatorSet.setInterpolator(new LinearInterpolator());
        pointerAnimatorSet.play(rotation).with(waveScaleX).with(waveScaleY);
        pointerAnimatorSet.start();
    }

    private void cancelPointerAnimation() {
        if (pointerAnimatorSet != null) {
            pointerAnimatorSet.cancel();
        }
    }

    /**
     * Each button stays disabled whatever enable says when it has nothing to clean.
     */
    private void updateButtons(final boolean enable) {
        updateRamButton(enable);
        updateInstallButton(enable);
    }

    /**
     * Fades the wave and the pointer together over 1000 ms; the update listener can cut the fade
     * short, and the end listener enables the buttons.
     */
    private void fadeOutWave() {
        final ValueAnimator waveWrapAlphaAnimator = ObjectAnimator.ofFloat(scanWave, "alpha", 1.0f, 0f);
        waveWrapAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateButtons(true);
            }
        });
        final AnimatorSet waveAnimatorSet = new AnimatorSet();
        waveWrapAlphaAnimator.addUpdateListener(valueAnimator -> onWaveAnimationUpdate(waveAnimatorSet, valueAnimator));
        final ValueAnimator waveOrnamentWrapAlphaAnimator = ObjectAnimator.ofFloat(scanPointer, "alpha", 1.0f, 0f);
        waveAnimatorSet.setDuration(1000);
        waveAnimatorSet.play(waveWrapAlphaAnimator).with(waveOrnamentWrapAlphaAnimator);
        waveAnimatorSet.start();
    }

    private void openInstallPackageClean() {
        UiUtils.launchActivity(this, ActivityCleanInstallPackages.class);
    }

    /**
     * The grade starts at 100, its maximum, so the first queued step counts down from there. The
     * prefix is set before collectScanPaths because that method strips it from each path.
     */
    private void initData() {
        currentGrade = 100;
        storagePrefix = Environment.getExternalStorageDirectory().getAbsolutePath();
        collectScanPaths();
    }

    /**
     * The starting status bar colour matches the default colour gradeToColor gives for grades of
     * 90 or more. The layout adjustment is posted because view sizes are not known yet.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        upperHalfLayout = findViewById(R.id.upper_half_layout);
        scanAnimationLayout = findViewById(R.id.scan_animation__layout);
        scanPointer = findViewById(R.id.scan_pointer);
        scanWave = findViewById(R.id.scan_wave);
        scanGridBg = findViewById(R.id.scan_grid_bg);
        scanGradeText = findViewById(R.id.scan_grade);
        scanFilePathText = findViewById(R.id.scan_file_path_text);
        cleanRamText = findViewById(R.id.clean_ram_text);
        installPackageText = findViewById(R.id.clean_install_package_text);
        cleanRamButton = findViewById(R.id.btn_clean_ram);
        cleanInstallPackageButton = findViewById(R.id.btn_clean_install_package);
        cleanRamButton.setOnClickListener(this);
        cleanInstallPackageButton.setOnClickListener(this);

        ScreenUtils.setStatusBarColor(this, UiUtils.getColorById(R.color.color_4A81FF), 0);
        postLayoutAdjust();

    }

    /**
     * Passes the current RAM estimate to the RAM clean screen and waits for its result under
     * REQUEST_CODE_CLEAN_RAM, with no transition animation.
     */
    private void openRamClean() {
        final Intent intent = new Intent(this, ActivityCleanRam.class);
        intent.putExtra("memoryCleanNum", ramValue);
        startActivityForResult(intent, REQUEST_CODE_CLEAN_RAM);
        overridePendingTransition(0, 0);
    }

    /**
     * Same hex-text conversion as onColorAnimationUpdate, but applied at once without animation.
     */
    private void updateBackgroundColor(int grade) {
        int color = gradeToColor(grade);
        String rgbHex = toHexString(color);
        color = Color.parseColor("#" + rgbHex);
        upperHalfLayout.setBackgroundColor(color);
        ScreenUtils.setStatusBarColor(this, color, 0);
    }

    /**
     * Zero packages always disables the button and greys its text; otherwise enable decides both.
     */
    private void updateInstallButton(boolean enable) {
        if(installPackageCount == 0){
            cleanInstallPackageButton.setEnabled(false);
            cleanInstallPackageButton.setTextColor(UiUtils.getColorById(R.color.color_B8C0D1));
        }else {
            cleanInstallPackageButton.setEnabled(enable);
            cleanInstallPackageButton.setTextColor(enable ? UiUtils.getColorById(R.color.color_00D176)
                    : UiUtils.getColorById(R.color.color_B8C0D1));
        }
    }

    /**
     * RAM at or below RAM_THRESHOLD always disables the button; otherwise enable decides both.
     */
    private void updateRamButton(boolean enable) {
        if(ramValue <= RAM_THRESHOLD) {
            cleanRamButton.setEnabled(false);
            cleanRamButton.setTextColor(UiUtils.getColorById(R.color.color_B8C0D1));
        }else {
            cleanRamButton.setEnabled(enable);
            cleanRamButton.setTextColor(enable ? UiUtils.getColorById(R.color.color_00D176)
                    : UiUtils.getColorById(R.color.color_B8C0D1));
        }
    }

    private void setGradeText(int grade) {
        scanGradeText.setText(String.valueOf(grade));
    }

    private void setInstallPackageText(int num) {
        installPackageText.setText(String.format(
                getString(R.string.activity_clean_install_package_num), num));
    }

    private void setFilePathText(String path) {
        if(!TextUtils.isEmpty(path)) {
            scanFilePathText.setText(path);
        }
    }

    /**
     * Above the threshold the value is always shown in M. At or below it, a number is shown only
     * mid-animation, so the countdown stays smooth, and the good-status text is shown otherwise.
     */
    private void setRamText(int nextRamMemoryValue, boolean isAnimation) {
        if (nextRamMemoryValue > RAM_THRESHOLD) {
            this.cleanRamText.setText(String.format("%dM", nextRamMemoryValue));
            return;
        }
        if (isAnimation) {
            this.cleanRamText.setText(String.format("%dM", nextRamMemoryValue));
        } else {
            cleanRamText.setText(R.string.activity_clean_status_good);
        }

    }

    /**
     * true goes through the step queue and its grade-drop rule; false sets the path and every
     * display field at once, bypassing the queue.
     */
    private void updateProgress(int ramMemorySize, int packageNum, String path, boolean isAnimation) {
        if (isAnimation) {
            this.enqueueStep(ramMemorySize, packageNum, path);
        } else {
            setFilePathText(path);
            this.updateDisplay(ramMemorySize, packageNum);
        }
    }

    /**
     * Builds one AnimatorSet per step. The grade counts down linearly, and the colour animator is
     * added only when the two colours differ. Duration is 100 ms per grade point with a colour
     * change and 50 ms without; a 100-to-75 step with a change lasts 2500 ms. The end listener
     * either plays the next step or, once the scan has finished, shows the final result.
     */
    private void playNextStep() {
        if (pendingSteps.isEmpty()) {
            return;
        }

        ScanStep data = pendingSteps.poll();
        if (data == null) {
            return;
        }

        boolean isRam = data.nextRamValue != data.ramValue;
        boolean isPackage = data.nextInstallPackageSize != data.installPackageSize;
        boolean isPath = !data.pathList.isEmpty();
        ValueAnimator gradeAnimator = ValueAnimator.ofInt(data.currentGrade, data.nextGrade);
        gradeAnimator.addUpdateListener(valueAnimator -> onStepAnimationUpdate(isRam, data, isPackage, isPath, valueAnimator));
        gradeAnimator.setInterpolator(new LinearInterpolator());

        ValueAnimator colorAnimator = null;
        if (data.currentColor != data.nextColor) {
            colorAnimator = ValueAnimator.ofInt(data.currentColor, data.nextColor);
            colorAnimator.setInterpolator(new LinearInterpolator());
            colorAnimator.setEvaluator(new ArgbGammaEvaluator());
            colorAnimator.addUpdateListener(this::onColorAnimationUpdate);
        }

        stepAnimatorSet = new AnimatorSet();
        if (colorAnimator != null) {
            // enqueueStep queues only strictly lower grades, so this difference and the duration
            // are positive.
            stepAnimatorSet.setDuration((data.currentGrade - data.nextGrade) * 100L);
            stepAnimatorSet.play(gradeAnimator).with(colorAnimator);
        } else {
            stepAnimatorSet.setDuration((data.currentGrade - data.nextGrade) * 50L);
            stepAnimatorSet.play(gradeAnimator);
        }
        stepAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pendingSteps.isEmpty()) {
                    if (scanFinished) {
                        ActivityClean.this.showFinalResult();
                    }
                } else {
                    playNextStep();
                }
            }
        });
        stepAnimatorSet.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE_CLEAN_RAM) {
            ActivityClean.this.ramValue = 0;
            this.updateProgress(0, this.installPackageCount, null, false);
            this.updateRamButton(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reportBackClick();
    }

    /**
     * 垃圾清理首页，创建逻辑在native层执行
     * */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // initData must run before initView and startScan: the scan needs the prefix, paths and
        // starting grade, and startScan needs the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        initData();
        initView();
        startScan();
    }

    @Override
    protected void onDestroy() {
        // Stops the scan so its listener does not run for a destroyed screen, then stops the
        // looping pointer and RAM animators.
        super.onDestroy();
        PendingDeleteScanner.getInstance().cancelScan();
        cancelPointerAnimation();
        cancelRamAnimation();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        String extra = intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        if(TextUtils.isEmpty(extra)) {
            return;
        }
        if("extra_refresh_package_size".equals(extra)) {
            this.installPackageCount = PendingDeleteScanner.getInstance().getList().size();
            this.updateProgress(this.ramValue, this.installPackageCount, null, false);
            this.updateInstallButton(installPackageCount != 0);
        }
    }

    /**
     * Interpolates colours in linear light: each RGB channel is raised to the power 2.2, mixed by
     * the fraction, then raised to 1/2.2; alpha is mixed directly. Halfway between channel values
     * 0 and 255 gives 0.5^(1/2.2) * 255, about 186, rather than 128. Inputs without an alpha byte
     * keep alpha 0 in the result.
     */
    private static class ArgbGammaEvaluator extends ArgbEvaluator {
        @Override
        public Object evaluate(final float fraction,final Object startValue, final Object endValue) {
            final int startInt = (int) startValue;
            final float startA = ((startInt >> 24) & 0xff) / 255.0f;
            float startR = ((startInt >> 16) & 0xff) / 255.0f;
            float startG = ((startInt >> 8) & 0xff) / 255.0f;
            float startB = (startInt & 0xff) / 255.0f;

            // convert from sRGB to linear
            startR = (float) Math.pow(startR,2.2);
            startG = (float) Math.pow(startG,2.2);
            startB = (float) Math.pow(startB,2.2);

            final int endInt = (int) endValue;
            final float endA = ((endInt >> 24) & 0xff) / 255.0f;
            float endR = ((endInt >> 16) & 0xff) / 255.0f;
            float endG = ((endInt >> 8) & 0xff) / 255.0f;
            float endB = (endInt & 0xff) / 255.0f;

            // convert from sRGB to linear
            endR = (float) Math.pow(endR,2.2);
            endG = (float) Math.pow(endG,2.2);
            endB = (float) Math.pow(endB,2.2);

            // compute the interpolated color in linear space
            float a = startA + fraction * (endA - startA);
            float r = startR + fraction * (endR - startR);
            float g = startG + fraction * (endG - startG);
            float b = startB + fraction * (endB - startB);

            // convert back to sRGB in the [0..255] range
            final double rc = 1.0/2.2;
            a = a * 255.0f;
            r = (float) Math.pow(r,rc) * 255.0f;
            g = (float) Math.pow(g,rc) * 255.0f;
            b = (float) Math.pow(b,rc) * 255.0f;

            return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
        }
    }

    /**
     * 需要播放Step的数据
     * */
    private static class ScanStep {

        /** ram内存 */
        private final int ramValue;

        /** ram内存 */
        private final int nextRamValue;

        /** 安装包的大小 */
        private final int installPackageSize;

        /** 安装包的大小 */
        private final int nextInstallPackageSize;

        /** 分值 */
        private final int currentGrade;

        /** 分值 */
        private final int nextGrade;

        /** 背景颜色 */
        private final int currentColor;

        /** 背景颜色 */
        private final int nextColor;

        /** 文件路径 */
        @NonNull
        private final List<String> pathList;

        /**
         * Immutable record of one grade drop, from the last queued state to the new one, with the
         * paths to show while it plays; the list comes from drainQueue, so it is never null.
         */
        public ScanStep(int ramValue, int nextRamValue, int installPackageSize,
                        int nextInstallPackageSize, int currentGrade, int nextGrade,
                        int currentColor, int nextColor, @NonNull List<String> pathList) {
            this.ramValue = ramValue;
            this.nextRamValue = nextRamValue;
            this.installPackageSize = installPackageSize;
            this.nextInstallPackageSize = nextInstallPackageSize;
            this.currentGrade = currentGrade;
            this.nextGrade = nextGrade;
            this.currentColor = currentColor;
            this.nextColor = nextColor;
            this.pathList = pathList;
        }

        /**
         * Lists every field under the label Data, for diagnostics.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "ramMemoryValue=" + ramValue +
                    ", nextRamMemoryValue=" + nextRamValue +
                    ", installPackageSize=" + installPackageSize +
                    ", nextInstallPackageSize=" + nextInstallPackageSize +
                    ", currentGrade=" + currentGrade +
                    ", nextGrade=" + nextGrade +
                    ", currentColor=" + currentColor +
                    ", nextColor=" + nextColor +
                    ", pathList=" + pathList +
                    '}';
        }
    }

}
