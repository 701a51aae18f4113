/*
 * Runs a cleanup screen that scores the device and animates the score as scanning goes on. On
 * creation it starts a looping pointer-and-wave scan animation and derives a RAM figure from the
 * time since the last RAM clean. After one scan period it starts the pending-delete package scan.
 * RAM ticks and scan updates are turned into a score, and each drop in score is queued as a step;
 * steps play one at a time as an animator set that counts the score down, blends the header colour
 * and steps through deferred file paths. When the scan reports finish or cancel and no step is
 * left, the final values are shown, the scan views fade out and the buttons are enabled. Returning
 * from the RAM screen, or a refresh intent, updates the shown values directly.
 */
package cn.valnetia.gamemaster.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.PendingDeleteScanner;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.statistic.Statistic.Event;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 垃圾清理：一键加速、清理安装包
 */
public class ActivityClean extends ActivityBase implements View.OnClickListener {
    /**
     * Identifies the RAM screen's result in onActivityResult, so only a return from that screen
     * resets the RAM value.
     */
    private final static int REQUEST_CODE_CLEAN_RAM = 101;
    /**
     * Also the delay in startScan before the package scan begins, so the first pass of the pointer
     * and wave plays on its own.
     */
    private final static int SCAN_ANIMATION_DURATION = 2000;                            // 扫描动画时长(ms)
    private final static int RAM_ANIMATION_DURATION = 3000;                             // RAM数字变更动画时长(ms)
    /**
     * A step lasts its score drop times this, halved when its colour does not change; for example,
     * 100 down to 60 gives 40 × 100 = 4000 ms, or 2000 ms without a colour change.
     */
    private final static int GRADE_ANIMATION_DURATION = 100;                            // 分数每变化1分的动画时长(ms)


    /**
     * Header whose background follows the score colour, together with the status bar.
     */
    private View upperHalfLayout;

    /**
     * Read after layout in adjustScanLayoutSize to size the pointer and the dot grid.
     */
    private View scanAnimationLayout;
    private ImageView scanPointer;
    private ImageView scanWave;
    private ImageView scanGridBg;
    /**
     * Counts the RAM figure up from 0; its ticks feed simulated progress until the package scan
     * starts. It stays null when the RAM figure is 99 or below.
     */
    private ValueAnimator ramAnimator;
    private AnimatorSet scanAnimatorSet;    // 扫描动画集合
    /**
     * Holds only the step now playing and is replaced for each step; isAnimating reports its
     * running state.
     */
    private AnimatorSet gradeAnimatorSet;   // 数值变化动画集合

    private TextView scanGrade;            // 测试分数

    private TextView scanFilePathText;      // 模拟扫描的文件路径

    private TextView cleanRamText;          // 一键加速 可用内存
    private TextView cleanInstallPackageText;   // 清理安装包 扫描到的安装包个数
    private Button cleanRamButton;          // 一键加速按钮
    private Button cleanInstallPackageButton; // 清理安装包按钮

    private long lastRefreshTime;   // 模拟扫描时，最后一次更新的时间戳
    private int ramValue;           // 一键加速 运行内存
    /**
     * Updated only when a step is queued, so it is where the next step starts.
     */
    private int lastRamValue;       // 目前的RAM值，从上一次到目前的动画，中间有一系列的动画
    private int scanRamValue;       // 扫描过程中的RAM值。由于UI更新截流等原因，它可能跟this.lastRamValue不同步
    private int installPackageCount;    // 清理安装包 扫描到的安装包个数
    /**
     * Like lastRamValue, this moves only when a step is queued.
     */
    private int lastInstallSize;// 目前的安装包个数，从上一次到目前的动画，中间有一系列的动画

    /**
     * Starts at 100, drops when a step is queued, and is recomputed outright by showValues.
     */
    private int currentGrade;   // 目前的分数
    private String externalStoragePath;     // 外部设备的路径
    /**
     * Set by the scanner's finish or cancel; lets the end of the last queued step call
     * onScanFinished.
     */
    private boolean scanFinished;   // 是否扫描完毕
    /**
     * Once set, RAM ticks stop queuing progress, and only scan updates do.
     */
    private boolean scanInProgress; // 是否正在扫描
    /**
     * Checked by the delayed runnable in startScan, whose post is not removed in onDestroy.
     */
    private boolean destroyed;      // 页面是否已销毁

    /**
     * Filled once on creation; one path is polled per throttled RAM tick.
     */
    private Queue<String> pendingPaths = new LinkedList<>();    // 模拟扫描时，随机待显示的文件路径

    /**
     * Played first in, first out; each step starts where the one before it ended.
     */
    private Queue<CleanStep> pendingSteps = new LinkedList<>(); // 待播放的数值变化动画步骤
    /**
     * Paths that arrived while a step played without lowering the score; they are attached to the
     * next queued step.
     */
    private Queue<String> deferredPaths = new LinkedList<>();   // 暂时无法显示的路径

    /**
     * Order matters: views must be bound before the animations and button updates touch them, and
     * the storage root must be known before pending paths are made relative.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        // 初始化View视图
        initViews();
        // 初始化状态
        initStoragePath();


        startScan();
    }

    /** The page draws its own back bar on the scan's colour, so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    /**
     * Only the refresh extra is handled. It re-reads the package count at once without animation,
     * keeps the RAM value, and leaves the package button disabled when nothing remains.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final String fromWhich = intent.getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        if (TextUtils.isEmpty(fromWhich)) {
            return;
        }

        if ("extra_refresh_package_size".equals(fromWhich)) {
            // 更新安装包数量
            installPackageCount = PendingDeleteScanner.getInstance().getList().size();
            // Shown directly, which also recomputes the score and the header colour.
            updateProgress(ramValue, installPackageCount, null, false);

            // 安装包数量0，按钮不可点击
            updateInstallButton(installPackageCount != 0);
        }
    }

    private void initViews() {
        // The whole action bar layout acts as the back control; onClick handles it.
        findViewById(R.id.action_bar_layout).setOnClickListener(this);

        upperHalfLayout = findViewById(R.id.upper_half_layout);
        // 扫描部分
        scanAnimationLayout = findViewById(R.id.scan_animation__layout);
        scanPointer = findViewById(R.id.scan_pointer);
        scanWave = findViewById(R.id.scan_wave);
        scanGridBg = findViewById(R.id.scan_grid_bg);
        scanGrade = findViewById(R.id.scan_grade);

        // 扫描文件的路径
        scanFilePathText = findViewById(R.id.scan_file_path_text);
        // 一键加速： 可用内存
        cleanRamText = findViewById(R.id.clean_ram_text);
        // 清理安装包： 安装包大小
        cleanInstallPackageText = findViewById(R.id.clean_install_package_text);
        // 一键加速按钮
        cleanRamButton = findViewById(R.id.btn_clean_ram);
        // 清理安装包 按钮
        cleanInstallPackageButton = findViewById(R.id.btn_clean_install_package);

        // 设置按钮的监听
        cleanRamButton.setOnClickListener(this);
        cleanInstallPackageButton.setOnClickListener(this);

        // 设置状态栏 颜色
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.color_game_32), 0);

        // 调整扫描框大小
        adjustScanLayoutSize();
    }

    /**
     * 调整扫描框大小
     * <p>
     * 此方法中，
     * 扫描区域高宽的最小值为基准；
     * pointer的宽度，是缩放比例的基数；
     */
    private void adjustScanLayoutSize() {
        // Posted so it runs after layout, when getWidth and getHeight return measured sizes; an
        // unmeasured layout gives zero and the method leaves the sizes as they are.
        scanAnimationLayout.post(new Runnable() {
            @Override
            public void run() {
                int horizontal = scanAnimationLayout.getWidth();
                int vertical = scanAnimationLayout.getHeight();

                // 取高宽的最小值
                float min = Math.min(horizontal, vertical);

                // 取此最小值的75%，作为扫描框的宽高
                int width = (int) (min * 0.75);
                if (width == 0) {
                    return;
                }

                // pointer的宽度是width比值的基数
                float pointerWidth = scanPointer.getWidth();
                // Example: an 800 × 600 layout gives min 600 and width 450; with a 300 px pointer
                // the ratio is 1.5, so the pointer becomes 450 and a 400 px grid becomes 600, both
                // kept square.
                float reductionRatio = width * 1f / pointerWidth;

                // pointer背景的宽度
                int gridWidth = scanGridBg.getWidth();


                if (reductionRatio == 0 || gridWidth == 0) {
                    return;
                }

                // 指针
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scanPointer.getLayoutParams();
                lp.height = lp.width = (int) (pointerWidth * reductionRatio);
                scanPointer.setLayoutParams(lp);

                // 点阵背景
                lp = (RelativeLayout.LayoutParams) scanGridBg.getLayoutParams();
                lp.height = lp.width = (int) (gridWidth * reductionRatio);
                scanGridBg.setLayoutParams(lp);
            }
        });
    }

    /**
     * Must run before loadPendingPaths, since toRelativePath cuts paths by the root set here.
     */
    private void initStoragePath() {
        // 分数
        currentGrade = 100;

        // 外部储存的路径
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // 加载 安装包待显示的所有文件路径
        loadPendingPaths();
    }

    /**
     * Takes only the direct children of the download directory, not subfolders. A missing
     * directory or a failed listing leaves the queue empty, and RAM ticks then carry no path.
     */
    private void loadPendingPaths() {
        File pendingRoot = PendingDeleteScanner.getDownloadDir();

        if (pendingRoot == null || !pendingRoot.exists() || !pendingRoot.isDirectory()) {
            return;
        }

        File[] files = pendingRoot.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            pendingPaths.offer(toRelativePath(file.getAbsolutePath()));
        }
    }

    private void refreshButtons(boolean enabled) {
        updateRamButton(enabled);
        updateInstallButton(enabled);
    }

    /**
     * A RAM figure of 99 or below disables the button with grey text whatever enabled says;
     * otherwise the button follows the flag.
     */
    private void updateRamButton(boolean enabled) {
        if (!isAboveThreshold(ramValue)) {
            cleanRamButton.setEnabled(false);
            cleanRamButton.setTextColor(getResources().getColor(R.color.color_light_gray));
        } else {
            cleanRamButton.setEnabled(enabled);
            cleanRamButton.setTextColor(getResources().getColor(enabled ? R.color.activity_clean_text_color : R.color.color_light_gray));
        }
    }

    /**
     * Same rule for packages: a count of zero always disables the button.
     */
    private void updateInstallButton(boolean enabled) {
        if (installPackageCount == 0) {
            cleanInstallPackageButton.setEnabled(false);
            cleanInstallPackageButton.setTextColor(getResources().getColor(R.color.color_light_gray));
        } else {
            cleanInstallPackageButton.setEnabled(enabled);
            cleanInstallPackageButton.setTextColor(getResources().getColor(enabled ? R.color.activity_clean_text_color : R.color.color_light_gray));
        }
    }

    private void startScan() {
        // Buttons stay disabled until the fade-out at the end of the scan re-enables them.
        refreshButtons(false);

        // 开始扫描动画：指针与波纹
        startScanRotation();

        // 初始化内存使用状态（一键加速）
        initRamState();

        // 开启扫描: 安装包使用状态清理
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page may be gone by the time the delay passes; starting a scan then would
                // touch views of a finished activity.
                if (destroyed) {
                    return;
                }
                startPackageScan();
            }
        }, SCAN_ANIMATION_DURATION);
    }

    /**
     * 扫描完成
     */
    private void onScanFinished() {
        // Sets the final values without animation, which also resets currentGrade from them.
        showValues(ramValue, installPackageCount);

        // Cancelling the RAM animator stops its ticks from queuing further steps after the scan
        // ended.
        cancelScanAnimation();
        cancelRamAnimation();

        fadeOutScanViews();
    }

    private void startPackageScan() {
        // Set before the scan starts so RAM ticks stop queuing steps; from here on, updates use
        // scanRamValue, the RAM last reached.
        scanInProgress = true;

        PendingDeleteScanner.getInstance().startScan(getApplicationContext(), new PendingDeleteScanner.ScanTask.ScanListener() {
            // 扫描到的最后路径
            @Override
            public void update(@NonNull String path, int count) {
                // 安装包进度
                installPackageCount = count;

                // Queued with animation, so the update waits behind any step still playing; the
                // path is made relative for display.
                updateProgress(scanRamValue, installPackageCount, toRelativePath(path), true);
            }

            @Override
            public void finish() {
                // The final count is read from the scanner's list rather than from the last
                // update's count.
                installPackageCount = PendingDeleteScanner.getInstance().getList().size();

                scanFinished = true;

                // 没有动画，且没有待显示的步骤
                if (!isAnimating() && pendingSteps.isEmpty()) {
                    // 动画结束后，停止各个动画
                    onScanFinished();
                }
            }

            @Override
            public void cancel() {
                // A cancel is handled like a finish so the page still settles and enables its
                // buttons.
                installPackageCount = PendingDeleteScanner.getInstance().getList().size();

                scanFinished = true;

                // 没有动画，且没有待显示的步骤
                if (!isAnimating() && pendingSteps.isEmpty()) {

                    // 动画结束后，停止各个动画
                    onScanFinished();
                }
            }
        });
    }

    @NonNull
    private String toRelativePath(@NonNull String path) {
        // With no known root the full path is shown. Otherwise the prefix is cut by length, not
        // matched, so the path must lie under the root; for example, root /sdcard and
        // /sdcard/Download/a.apk give /Download/a.apk.
        if (TextUtils.isEmpty(externalStoragePath)) {
            return path;
        }

        return path.substring(externalStoragePath.length());
    }

    private void updateProgress(int ramValue, int installPackageCount, String path, boolean withAnimator) {
        // The animated route queues steps; the direct route sets the path and values at once.
        if (withAnimator) {
            // 队列化：再不断更新的进度过程中，每次to的值，会被修改；
            queueAnimation(ramValue, installPackageCount, path);
        } else {
            setPathText(path);
            showValues(ramValue, installPackageCount);
        }
    }

    private void queueAnimation(int ramTo, int installTo, String path) {
        // 如果分数没有下降，不做任何动画
        int gradeTo = computeDelay(ramTo, installTo);
        // An equal or higher score creates no step. The path is shown now, or deferred while a
        // step runs so it does not appear ahead of that step's animation.
        if (currentGrade <= gradeTo) {
            // 如果正在播放动画，则添加到延迟队列
            if (isAnimating()) {
                deferredPaths.offer(path);
            } else {
                // 没有动画，直接显示路径
                setPathText(path);
            }

            return;
        }

        int colorFrom = gradeToColor(currentGrade);
        int colorTo = gradeToColor(gradeTo);

        // 顺序处理动画
        final CleanStep step = new CleanStep(lastRamValue, ramTo,
                lastInstallSize, installTo, currentGrade, gradeTo, colorFrom, colorTo, drainQueue(deferredPaths));
        pendingSteps.offer(step);

        // Advanced at once, so the next call compares against this queued target even before the
        // step plays.
        currentGrade = gradeTo;
        lastRamValue = ramTo;
        lastInstallSize = installTo;
        scanRamValue = ramTo;

        // 现在没有动画，直接开始动画
        if (!isAnimating()) {
            playNextAnimation();
        }
    }

    private boolean isAnimating() {
        // Null before the first step has been queued, so nothing counts as animating.
        if (gradeAnimatorSet == null) {
            return false;
        }

        return gradeAnimatorSet.isRunning() || gradeAnimatorSet.isStarted();
    }

    @NonNull
    private List<String> drainQueue(@NonNull Queue<String> queue) {
        // Empties the queue in order; returns an empty list when nothing was deferred.
        List<String> list = new ArrayList<>();

        while (!queue.isEmpty()) {
            list.add(queue.poll());
        }

        return list;
    }

    private void showValues(int ramValue, int installPackageCount) {
        setRamText(ramValue, false);
        setInstallCountText(installPackageCount);
        // The score is recomputed from the shown values rather than taken from the queue, so it
        // jumps straight to the final figure.
        currentGrade = computeDelay(ramValue, installPackageCount);
        setGradeText(currentGrade);
        updateBackgroundColor(currentGrade);
    }

    private void setRamText(int number, boolean withMbSuffix) {
        // At 99 or below the good-status string is shown unless a suffix is asked for; animated
        // steps ask for it, so small numbers still count visibly.
        if (!isAboveThreshold(number)) {
            if (withMbSuffix) {
                cleanRamText.setText(number + "M");
            } else {
                cleanRamText.setText(R.string.activity_clean_status_good);
            }
        } else {
            cleanRamText.setText(number + "M");
        }
    }

    private void setInstallCountText(int number) {
        cleanInstallPackageText.setText(String.format(getString(R.string.activity_clean_install_package_num), number));
    }

    private void setPathText(String text) {
        // Null or empty leaves the previous path on screen.
        if (!TextUtils.isEmpty(text)) {
            scanFilePathText.setText(text);
        }
    }

    private void setGradeText(int grade) {
        scanGrade.setText(grade + "");
    }

    private void updateBackgroundColor(int grade) {
        int color = gradeToColor(grade);

        // The colour int goes to hex text and is parsed back, the same route the colour animator
        // uses.
        String hexString = toHex(color);

        int parseColor = Color.parseColor("#" + hexString);
        upperHalfLayout.setBackgroundColor(parseColor);

        ScreenUtils.setStatusBarColor(this, parseColor, 0);
    }

    /**
     * 播放下一个动画
     */
    private void playNextAnimation() {
        // Called when no step is playing, or from the previous step's end listener.
        if (pendingSteps.isEmpty()) {
            return;
        }
        final CleanStep step = pendingSteps.poll();

        // Worked out once so the update listener skips values that do not change in this step.
        final boolean ramChanged = (step.ramTo != step.ramFrom);
        final boolean installSizeChanged = (step.installTo != step.installFrom);
        final boolean hasDeferredPathsChanged = !step.paths.isEmpty();

        // 分数变化动画
        ValueAnimator gradeAnimator = ValueAnimator.ofInt(step.gradeFrom, step.gradeTo);
        gradeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // UI更新
                int grade = (int) animation.getAnimatedValue();

                setGradeText(grade);

                float fraction = animation.getAnimatedFraction();

                // RAM变化
                if (ramChanged) {
                    // RAM当前值
                    float value = (step.ramTo - step.ramFrom) * fraction + step.ramFrom;

                    setRamText(Math.round(value), true
                    );
                }

                // RAM安装包
                if (installSizeChanged) {
                    // 安装包大小当前值
                    float value = (step.installTo - step.installFrom) * fraction + step.installFrom;

                    setInstallCountText(Math.round(value));
                }

                if (hasDeferredPathsChanged) {
                    // 扫描的路径变化
                    fraction = fraction * (step.paths.size() - 1);

                    setPathText(step.paths.get(Math.round(fraction)));
                }
            }
        });

        // 插值器
        gradeAnimator.setInterpolator(new LinearInterpolator());

        // 颜色变化动画
        ValueAnimator colorAnimator = null;
        // Grades in the same colour band give equal colours, for example any two at 74 or below;
        // then no colour animator is built and the step takes half as long.
        if (step.colorFrom != step.colorTo) {
            colorAnimator = ValueAnimator.ofInt(step.colorFrom, step.colorTo);
            colorAnimator.setInterpolator(new LinearInterpolator());
            // Blends in linear light rather than channel by channel in sRGB.
            colorAnimator.setEvaluator(new GammaArgbEvaluator());   // ARGBEvaluator

            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int intValue = (int) animation.getAnimatedValue();

                    int parseColor = Color.parseColor("#" + toHex(intValue));
                    upperHalfLayout.setBackgroundColor(parseColor);

                    ScreenUtils.setStatusBarColor(ActivityClean.this, parseColor, 0);
                }
            });
        }

        // 动画集合
        gradeAnimatorSet = new AnimatorSet();
        if (colorAnimator != null) {
            // The drop is positive because steps are queued only on a drop: 100 down to 60 gives
            // 40 × 100 = 4000 ms.
            gradeAnimatorSet.setDuration((step.gradeFrom - step.gradeTo) * GRADE_ANIMATION_DURATION);
            gradeAnimatorSet.play(gradeAnimator).with(colorAnimator);
        } else {
            gradeAnimatorSet.setDuration((step.gradeFrom - step.gradeTo) * GRADE_ANIMATION_DURATION / 2);
            gradeAnimatorSet.play(gradeAnimator);
        }
        gradeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pendingSteps.isEmpty()) {
                    // 扫描完毕，停止各个动画
                    if (scanFinished) {
                        onScanFinished();
                    }
                } else {
                    // 继续
                    playNextAnimation();
                }
            }
        });
        gradeAnimatorSet.start();
    }

    /**
     * Scores RAM and package count. RAM above 99 scores 0 at 1099 and rises by 50 per 1000 MB
     * less; RAM of 99 or below scores a fixed 50. Fewer than 8 packages add 50 minus 5 each; 8 or
     * more add 10. Example: 599 MB with 3 packages gives 500 × 50 / 1000 = 25, plus 50 − 15 = 35,
     * so 60; RAM 0 with no packages gives 100, the starting score.
     */
    private int computeDelay(int ramValue, int installPackageCount) {
        int delay;
        if (isAboveThreshold(ramValue)) {
            // Integer division truncates, so 1098 gives 1 × 50 / 1000 = 0.
            delay = (1099 - ramValue) * 50 / 1000;
        } else {
            delay = 50;
        }

        if (installPackageCount < 8) {
            delay += (50 - installPackageCount * 5);
        } else {
            // 安装包超过8个了，固定值
            delay += 10;
        }

        return delay;
    }

    /**
     * 将分数转成颜色
     */
    private int gradeToColor(int grade) {
        int ret;

        // Below 0 and above 89 share one value; 74 or less has another; 75 to 82 and 83 to 89 are
        // ramps with truncating integer division. Example: 78 gives 16760402 − 4 × 11877459 / 8 =
        // 16760402 − 5938729 = 10821673; 82 reaches 4882943, the top-band value; 83 gives 16734286
        // − (−26116 / 7 = −3730) = 16738016.
        if (grade < 0) {
            ret = 4882943;
        } else if (grade <= 74) {
            ret = 16734286;
        } else if (grade <= 82) {
            ret = 16760402 - ((grade - 74) * 11877459 / 8);
        } else if (grade <= 89) {
            ret = 16734286 - ((grade - 82) * -26116 / 7);
        } else {
            ret = 4882943;
        }

        return ret;
    }

    private static String toHex(int value) {
        StringBuffer hexString = new StringBuffer();
        char hex[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Digits are collected least significant first and then reversed; for example, 255 gives
        // F, F, reversed to FF.
        while (value != 0) {
            hexString.append(hex[value % 16]);
            value /= 16;
        }

        return hexString.reverse().toString();
    }

    /**
     * 开启扫描动画
     */
    private void startScanRotation() {
        // Each animator repeats forever with a 2000 ms pass, so the set runs until
        // cancelScanAnimation. The pointer rotates from its current angle to 360, and the wave
        // scales from 0 to 2 on both axes together.
        scanAnimatorSet = new AnimatorSet();

        // 指针旋转
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(scanPointer, "rotation", 360);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // 水波
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(scanWave, "scaleX", 0, 2);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(scanWave, "scaleY", 0, 2);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // 总时长
        scanAnimatorSet.setDuration(SCAN_ANIMATION_DURATION);
        // 插值器
        scanAnimatorSet.setInterpolator(new LinearInterpolator());
        // 动画组合
        scanAnimatorSet.play(rotationAnimator).with(scaleXAnimator).with(scaleYAnimator);

        scanAnimatorSet.start();
    }

    private void cancelScanAnimation() {
        if (scanAnimatorSet != null) {
            scanAnimatorSet.cancel();
        }
    }


    /**
     * 初始化一键加速的内存数量
     */
    private void initRamState() {
        // 最后一次清理的距离现在的时间差(分)
        long timeKey = (System.currentTimeMillis() - ConfigManager.getInstance().getLastCleanRamTime()) / 1000 / 60;
        // Minutes since the last clean; the value is negative if the clock moved back, and
        // computeGrade sends negatives to its top range.
        int result = ramValue = computeGrade(timeKey, ConfigManager.getInstance().getLastCleanRamValue());

        // 内存个数
        scanRamValue = 0;

        animateRamValue(result);
    }

    private void animateRamValue(int target) {
        // At 99 or below no animator runs, so there are no ticks and no simulated progress;
        // progress then comes only from the package scan.
        if (!isAboveThreshold(target)) {
            // 健康
            setRamText(target, false);
        } else {
            ramAnimator = ValueAnimator.ofInt(0, target);
            ramAnimator.setDuration(RAM_ANIMATION_DURATION);
            ramAnimator.setRepeatCount(0);
            ramAnimator.setRepeatMode(ValueAnimator.RESTART);

            ramAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // UI更新
                    int ram = (int) animation.getAnimatedValue();
                    // Recorded on every tick, so the package scan later continues from the RAM
                    // figure reached.
                    scanRamValue = ram;

                    long now = System.currentTimeMillis();
                    // Queues at most one step per 500 ms, and only before the package scan starts;
                    // lastRefreshTime starts at 0, so the first tick passes. A null path leaves
                    // the text unchanged.
                    if (!scanInProgress && (lastRefreshTime + 500 < now)) {
                        lastRefreshTime = now;

                        String pendingPath = null;
                        if (!pendingPaths.isEmpty()) {
                            pendingPath = pendingPaths.poll();
                        }

                        updateProgress(scanRamValue, installPackageCount, pendingPath, true);
                    }
                }
            });

            ramAnimator.start();
        }
    }

    private boolean isAboveThreshold(int ramValue) {
        // Strictly above 99: 100 counts, 99 does not.
        return (ramValue > 99);
    }

    private void cancelRamAnimation() {
        if (ramAnimator != null) {
            ramAnimator.cancel();
        }
    }


    /**
     * 使中央的区域淡出不可见
     */
    private void fadeOutScanViews() {
        // The end listener runs whether the fade completes or the set is cancelled, because a
        // cancelled animator also reports its end; the buttons are enabled in both cases.
        ObjectAnimator waveFadeAnimator = ObjectAnimator.ofFloat(scanWave, "alpha", 1, 0);
        waveFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                refreshButtons(true);
            }
        });

        final AnimatorSet fadeSet = new AnimatorSet();
        waveFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                // Below 0.1 alpha both views are hidden and the set is cancelled, ending the fade
                // early.
                if (alpha < 0.1) {
                    scanWave.setVisibility(View.GONE);
                    scanPointer.setVisibility(View.GONE);

                    // 取消各个动画
                    fadeSet.cancel();
                }
            }
        });


        // 指针
        ObjectAnimator pointerFadeAnimator = ObjectAnimator.ofFloat(scanPointer, "alpha", 1, 0);

        // 组合动画
        fadeSet.setDuration(1000);
        // The wave and the pointer fade together over the 1000 ms set duration.
        fadeSet.play(waveFadeAnimator).with(pointerFadeAnimator);
        fadeSet.start();
    }

    /**
     * 计算一键加速的内存数值
     *
     * @param elapsedMin 从上一次一键清理到现在过去的分钟数
     * @param prevValue  上一次一键清理记录的内存数值
     * @return 当前内存数值
     */
    static int computeGrade(long elapsedMin, int prevValue) {
        // 0 to 9 minutes give 0; 10 to 39 give prevValue − 200 when prevValue is 99 or more, else
        // 0, so 25 minutes with 500 give 300 and with 50 give 0; 40 to 59 give a random 599 to
        // 899. Other values, including negatives, give a random 899 to 1099.
        if ((elapsedMin >= 0) && (elapsedMin < 60)) {
            if (elapsedMin < 10) {
                return 0;
            }

            if (elapsedMin < 40) {
                return (prevValue < 99 ? 0 : prevValue - 200);
            }

            return UiUtils.randomInt(599, 899);
        }

        // 超过60分钟（或时间异常）的，随机899~1099
        return UiUtils.randomInt(899, 1099);
    }

    @Override
    public void onBackPressed() {
        // The back event is reported after the default handling.
        super.onBackPressed();
        trackBackClick();
    }

    @Override
    public void onClick(View v) {
        // Both clean buttons report their event before opening their screen; the back bar reports,
        // then finishes.
        switch (v.getId()) {
            case R.id.action_bar_layout:
                trackBackClick();
                finish();
                break;

            case R.id.btn_clean_ram:// 一键加速
                Statistic.reportEvent(getApplicationContext(), Event.OTHERS_CLEARUP_CLICK_KEY);
                openCleanRam();
                break;

            case R.id.btn_clean_install_package:// 清理安装包
                Statistic.reportEvent(getApplicationContext(), Event.OTHERS_CLEARUP_CLICK_APK);
                openInstallPackages();
                break;

            default:
                break;
        }
    }

    private void trackBackClick() {
        Statistic.reportEvent(getApplicationContext(), Event.OTHERS_CLEARUP_CLICK_BACK);
    }

    private void openCleanRam() {

        // The RAM figure goes along as an extra; the result comes back under
        // REQUEST_CODE_CLEAN_RAM, and passing 0, 0 removes the transition animation.
        Intent intent = new Intent(this, ActivityCleanRam.class);
        intent.putExtra("memoryCleanNum", ramValue);

        startActivityForResult(intent, REQUEST_CODE_CLEAN_RAM);

        overridePendingTransition(0, 0);
    }

    private void openInstallPackages() {
        // Opened without asking for a result.
        UiUtils.startActivity(this, ActivityCleanInstallPackages.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 复位分数
        if (requestCode == REQUEST_CODE_CLEAN_RAM) {
            ramValue = 0;

            updateProgress(ramValue, installPackageCount, null, false);
            updateRamButton(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag stops the delayed package scan from starting. The scan and RAM animators are
        // cancelled so their ticks stop, and the scanner is told to cancel.
        destroyed = true;

        cancelScanAnimation();
        cancelRamAnimation();

        PendingDeleteScanner.getInstance().cancelScan();
    }

    /**
     * Immutable record of one step: start and end RAM, package count, score and colour, plus the
     * paths shown during it. Its from values equal the previous step's to values.
     */
    private static class CleanStep {
        private final int ramFrom;
        private final int ramTo;
        private final int installFrom;
        private final int installTo;
        private final int gradeFrom;
        private final int gradeTo;
        private final int colorFrom;
        private final int colorTo;

        @NonNull
        private List<String> paths;

        public CleanStep(int currentRamMemoryValue, int nextRamMemoryValue, int installPackageSize,
                         int nextInstallPackageSize, int currentGrade, int nextGrade, int currentColor, int nextColor,
                         @NonNull List<String> pathList) {
            this.ramFrom = currentRamMemoryValue;
            this.ramTo = nextRamMemoryValue;
            this.installFrom = installPackageSize;
            this.installTo = nextInstallPackageSize;
            this.gradeFrom = currentGrade;
            this.gradeTo = nextGrade;
            this.colorFrom = currentColor;
            this.colorTo = nextColor;
            this.paths = pathList;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "ramMemoryValue=" + ramFrom +
                    ", nextRamMemoryValue=" + ramTo +
                    ", installPackageSize=" + installFrom +
                    ", nextInstallPackageSize=" + installTo +
                    ", currentGrade=" + gradeFrom +
                    ", nextGrade=" + gradeTo +
                    ", currentColor=" + colorFrom +
                    ", nextColor=" + colorTo +
                    ", pathList=" + paths +
                    '}';
        }
    }

    /**
     * Splits each colour into 0–1 channels, raises RGB to the power 2.2, interpolates, and raises
     * back by 1/2.2; alpha is interpolated plainly. Example: red 255 to 0 at fraction 0.5 gives
     * 0.5 in linear space, and 0.5^(1/2.2) ≈ 0.73 × 255 ≈ 186, where plain channel blending gives
     * about 128.
     */
    private static class GammaArgbEvaluator extends ArgbEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // The animator is built with ofInt, so both ends arrive as Integer.
            int startInt = (Integer) startValue;
            float startA = ((startInt >> 24) & 0xff) / 255.0f;
            float startR = ((startInt >> 16) & 0xff) / 255.0f;
            float startG = ((startInt >> 8) & 0xff) / 255.0f;
            float startB = (startInt & 0xff) / 255.0f;

            int endInt = (Integer) endValue;
            float endA = ((endInt >> 24) & 0xff) / 255.0f;
            float endR = ((endInt >> 16) & 0xff) / 255.0f;
            float endG = ((endInt >> 8) & 0xff) / 255.0f;
            float endB = (endInt & 0xff) / 255.0f;

            // convert from sRGB to linear
            startR = (float) Math.pow(startR, 2.2);
            startG = (float) Math.pow(startG, 2.2);
            startB = (float) Math.pow(startB, 2.2);

            endR = (float) Math.pow(endR, 2.2);
            endG = (float) Math.pow(endG, 2.2);
            endB = (float) Math.pow(endB, 2.2);

            // compute the interpolated color in linear space
            float a = startA + fraction * (endA - startA);
            float r = startR + fraction * (endR - startR);
            float g = startG + fraction * (endG - startG);
            float b = startB + fraction * (endB - startB);

            // convert back to sRGB in the [0..255] range
            a = a * 255.0f;
            r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
            g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
            b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

            // Rounded channels are packed back with alpha in the top byte.
            return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
        }
    }
}
