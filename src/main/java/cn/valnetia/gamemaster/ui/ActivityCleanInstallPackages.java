/*
 * Lists game installation packages found by PendingDeleteScanner, installed ones first and
 * uninstalled ones after, each group sorted largest first, and deletes the ones the user selects.
 * onCreate sorts the scanned list into items, a flat list that mixes two header strings with the
 * data entries, and hands it to PendingDeleteAdapter. The adapter keeps the total size, the
 * selected size and the selection, and calls refreshCleanButton back through its listener. The
 * clean button runs CleanTask, which deletes files on a worker thread and publishes each cleaned
 * position so the UI thread drops that row. It also animates the header colour from the starting
 * total toward what will remain. While it runs the list intercepts touches and back is ignored;
 * leaving returns to ActivityClean.
 */
package cn.valnetia.gamemaster.ui;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.PendingDeleteDataInfo;
import cn.valnetia.gamemaster.data.PendingDeleteScanner;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.adapter.clean.PendingDeleteAdapter;
import cn.valnetia.gamemaster.ui.adapter.clean.PendingItemAnimator;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.InterceptTouchRecyclerView;

import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 游戏快捷方式 和 游戏安装包
 * 垃圾管理页清理游戏快捷方式、安装包的页面
 * <p>
 * - 首先显示已安装的游戏安装包，下面显示未安装的游戏安装包
 * - 顶部背景色随待清理的总大小在 300M 到 800M 之间渐变
 */
public class ActivityCleanInstallPackages extends ActivityBase implements PendingDeleteAdapter.PendingDeleteListener {

    /**
     * Length in milliseconds of each header colour animation started by CleanTask.
     */
    private static final int BACKGROUND_DARK_ANIMATION_DURATION = 800;
    /**
     * Byte thresholds for the header colour: up to 300M it is the tint colour and from 800M the
     * dark colour. 550M splits the range between them into two 250M blend bands, tint to middle
     * and middle to dark.
     */
    private static final long FULL_CACHE_SIZE = 800L * 1024L * 1024L;
    private static final long HALF_CACHE_SIZE = 300L * 1024L * 1024L;
    private static final long MIDDLE_CACHE_SIZE = 550L * 1024L * 1024L;
    private static final long COLOR_STEP_SIZE = 250L * 1024L * 1024L;

    private View headLayout;
    private InterceptTouchRecyclerView recyclerView;
    private PendingDeleteAdapter adapter;
    private Button cleanButton;
    private List<PendingDeleteDataInfo> pendingDeleteList;
    private TextView totalSizeText;

    private String buttonTextFormat;

    /**
     * Raw list of adapter positions, read as ints, filled and consumed by CleanTask.
     */
    private List selectedPositions;
    /**
     * Rows in display order: the string "install", the installed entries, the string "uninstall",
     * then the uninstalled entries, so index 0 is always a header.
     */
    private List<Object> items;

    private int tintColor;
    private int darkColor;
    private int middleColor;
    /**
     * Set when CleanTask starts a header animation and cleared only in the delayed reset after
     * cleaning ends.
     */
    private boolean animating;
    /**
     * Once true, leaving the page no longer reports the back-without-cleaning event.
     */
    private boolean cleanClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_install_package);
        headLayout = findViewById(R.id.head_layout);
        totalSizeText = findViewById(R.id.total_size);
        cleanButton = findViewById(R.id.btn_clean_packages);
        tintColor = getResources().getColor(R.color.activity_clean_install_package_top_background_tint_color);
        darkColor = getResources().getColor(R.color.activity_clean_install_package_top_background_dark_color);
        middleColor = getResources().getColor(R.color.activity_clean_install_package_top_background_middle_color);
        buttonTextFormat = getString(R.string.activity_clean_packages_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistic.reportEvent(getApplicationContext(), Statistic.Event.OTHERS_CLEARUP_APK_CLICK_CLEARUP);
                cleanClicked = true;
                new CleanTask(ActivityCleanInstallPackages.this).executeOnExecutor(ThreadHelper.getExecutor("clean-packages"));
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        PendingItemAnimator pendingItemAnimator = new PendingItemAnimator();
        pendingItemAnimator.setRemoveDuration(300);
        recyclerView.setItemAnimator(pendingItemAnimator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PendingDeleteAdapter(this);
        recyclerView.requestDisallowInterceptTouchEvent(false);

        // populateList fills items after they are handed to the adapter, and it adds every entry's
        // size to the adapter's running total, which is then shown as text and used for the first
        // header colour.
        pendingDeleteList = PendingDeleteScanner.getInstance().getList();
        items = new ArrayList<Object>();
        adapter.setData(items);
        adapter.setListener(this);
        populateList(pendingDeleteList);
        recyclerView.setAdapter(adapter);
        totalSizeText.setText(FileUtils.formatSize(adapter.getTotalSize()));
        applyHeaderColor(adapter.getTotalSize());

        View actionBar = findViewById(R.id.action_bar_layout);
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** The page draws its own back bar on the packages' colour, so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    /**
     * 在给定时长内，按大小从起始值过渡到结束值来改变顶部背景色
     */
    private void animateHeaderColor(final long startColor, final long endColor, final long duration) {
        // Posted to the UI thread because CleanTask calls this from doInBackground. The long byte
        // sizes become float animator bounds, and each frame passes the current size to
        // applyHeaderColor.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(startColor, endColor);
                valueAnimator.setDuration(duration);
                valueAnimator.setRepeatCount(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 在每个单位时间间隔动态改变背景颜色
                        float f = (float) animation.getAnimatedValue();
                        applyHeaderColor(f);
                    }
                });

                valueAnimator.start();
            }
        });
    }

    /**
     * 根据范围调整颜色
     */
    private void applyHeaderColor(float f) {
        // A size of 425M falls in the lower band: scale (425 − 300) / 250 = 0.5, halfway from tint
        // to middle. 675M gives the same 0.5 from middle to dark. Status bar and header always get
        // the same colour.
        if (f <= HALF_CACHE_SIZE) {
            // 300M
            ScreenUtils.setStatusBarColor(ActivityCleanInstallPackages.this, tintColor, 0);
            headLayout.setBackgroundColor(tintColor);
        } else if (f >= FULL_CACHE_SIZE) {
            // 800M
            ScreenUtils.setStatusBarColor(ActivityCleanInstallPackages.this, darkColor, 0);
            headLayout.setBackgroundColor(darkColor);
        } else if (f > MIDDLE_CACHE_SIZE) {
            // 550M
            float scale = (f - (float) MIDDLE_CACHE_SIZE) / (float) COLOR_STEP_SIZE;
            int color = blendColor(middleColor, darkColor, scale);
            ScreenUtils.setStatusBarColor(ActivityCleanInstallPackages.this, color, 0);
            headLayout.setBackgroundColor(color);
        } else if (f > HALF_CACHE_SIZE) {
            float scale = (f - (float) HALF_CACHE_SIZE) / (float) COLOR_STEP_SIZE;
            int color = blendColor(tintColor, middleColor, scale);
            ScreenUtils.setStatusBarColor(ActivityCleanInstallPackages.this, color, 0);
            headLayout.setBackgroundColor(color);
        }
    }

    /**
     * HSV颜色混合策略
     */
    public static int blendColor(int color1, int color2, float ratio) {
        float[] hsv1 = new float[3];
        Color.colorToHSV(color1, hsv1);
        float[] hsv2 = new float[3];
        Color.colorToHSV(color2, hsv2);

        // Each HSV channel moves linearly from color1 at ratio 0 to color2 at ratio 1, since h =
        // h1 − (h1 − h2) × ratio. Hue is blended as a plain number, not around the colour wheel.
        float hueDiff = hsv1[0] - hsv2[0];
        float saturationDiff = hsv1[1] - hsv2[1];
        float valueDiff = hsv1[2] - hsv2[2];

        float h = hsv1[0] - hueDiff * ratio;
        float s = hsv1[1] - saturationDiff * ratio;
        float v = hsv1[2] - valueDiff * ratio;

        return Color.HSVToColor(new float[]{h, s, v});
    }

    @Override
    public void refreshCleanButton() {
        // Called back by the adapter as its PendingDeleteListener. The format string takes the
        // formatted selected size, or an empty string when nothing is selected.
        long selectSize = adapter.getSelectedSize();
        if (adapter.getSelectedCount() == 0) {
            // 没有选中项时，清理按钮不可点击
            String buttonText = String.format(buttonTextFormat, "");
            cleanButton.setText(buttonText);
            cleanButton.setEnabled(false);
        } else {
            // 有选中项时，显示选中大小并启用清理按钮
            String buttonText = String.format(buttonTextFormat, FileUtils.formatSize(selectSize));
            cleanButton.setText(buttonText);
            cleanButton.setEnabled(true);
        }
    }

    private void populateList(List<PendingDeleteDataInfo> pendingDeleteList) {
        // 分别存放已安装和未安装的游戏数据
        List<PendingDeleteDataInfo> install = new ArrayList<>();
        List<PendingDeleteDataInfo> unInstall = new ArrayList<>();

        // 累计总大小，并区分已安装和未安装
        for (PendingDeleteDataInfo dataInfo : pendingDeleteList) {
            adapter.setTotalSize(adapter.getTotalSize() + dataInfo.getSize());
            if (dataInfo.isInstalled()) {
                install.add(dataInfo);
            } else {
                unInstall.add(dataInfo);
            }
        }

        // 按大小降序分别排序
        Comparator<PendingDeleteDataInfo> comparator = new Comparator<PendingDeleteDataInfo>() {
            @Override
            public int compare(PendingDeleteDataInfo lhs, PendingDeleteDataInfo rhs) {
                // Only the sign of rhs − lhs is returned, which sorts larger sizes first: a 5M
                // entry lands before a 2M one.
                long size = rhs.getSize() - lhs.getSize();
                if (size > 0) {
                    return 1;
                } else if (size < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
        Collections.sort(install, comparator);
        Collections.sort(unInstall, comparator);

        // Both header strings are always added, even when a group is empty, so the list has at
        // least two rows.
        items.add("install");
        if (install.size() > 0) {
            items.addAll(install);
        }
        items.add("uninstall");
        if (unInstall.size() > 0) {
            items.addAll(unInstall);
        }

        adapter.setInstalledCount(install.size(), true);
    }

    @Override
    public void onBackPressed() {
        // While CleanTask runs, the list intercepts touches and back does nothing. Otherwise
        // ActivityClean is started with a source extra and this page closes.
        if (!this.recyclerView.getIsIntercept()) {
            if (!cleanClicked) {
                Statistic.reportEvent(getApplicationContext(), Statistic.Event.OTHERS_CLEARUP_APK_CLICK_BACK0);
            }
            UiUtils.startActivityWithSource(this, ActivityClean.class, "extra_refresh_package_size");
            finish();
        }
    }

    private static class CleanTask extends AsyncTask<Void, Object, Object> {

        /**
         * Held weakly so a task that outlives the page does not keep it in memory; every callback
         * returns early once it is gone.
         */
        private WeakReference<ActivityCleanInstallPackages> activityRef;
        /**
         * 设置背景颜色过渡上限值,如果超过800M大于了此值那么就不变化颜色了,
         * 背景也一直保持最深值.
         */
        private long maxProgress;
        /**
         * 设置背景颜色过渡可达到的最小值.
         */
        private long reclaimable;

        private CleanTask(ActivityCleanInstallPackages activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            // Both animation bounds are fixed here before any deletion. With a 1000M total and
            // 300M selected, maxProgress is 800M and reclaimable is 700M, so the header animates
            // from dark to scale (700 − 550) / 250 = 0.6 in the upper band.
            ActivityCleanInstallPackages activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 取可清理的总大小 和800M取最小
            long erasable = activity.adapter.getTotalSize();

            // 如果erasable大于800M则使用800M, 因为超过800M的时候背景已经是最深色了.
            maxProgress = erasable >= FULL_CACHE_SIZE ? FULL_CACHE_SIZE : erasable;

            // 应该清理到多少
            reclaimable = activity.adapter.getTotalSize() - activity.adapter.getSelectedSize();
            activity.cleanButton.setEnabled(false);

            //清理可能耗时所以开始时拦截所有触摸事件，结束时再解除拦截
            activity.recyclerView.setIsIntercept(true);
        }

        @Override
        protected Object doInBackground(Void... params) {
            ActivityCleanInstallPackages activity = activityRef.get();
            if (activity == null) {
                return null;
            }

            // Runs on a worker thread. For each selected position the entry is read from items,
            // its cached game is dropped if flagged, and its files are deleted. The adapter and
            // scanner list are then updated before the position is published for the UI thread to
            // remove the row.
            activity.selectedPositions = activity.adapter.getSelectedPositions();
            if (activity.selectedPositions.size() == 0) {
                return null;
            }

            Iterator iterator = activity.selectedPositions.iterator();
            while (iterator.hasNext()) {
                // Total read before this item is cleaned, to compare with the total after
                // onItemCleaned.
                long erasable = activity.adapter.getTotalSize();
                int i = (int) iterator.next();
                PendingDeleteDataInfo deg = (PendingDeleteDataInfo) activity.items.get(i);

                if (deg.isNeedNotifyDownloadGameList()) {
                    // 清理该项关联的游戏列表缓存
                    DisplayGameListManager.getInstance().removeCachedGame(deg.getPackageName());
                }
                deleteFile(deg);
                activity.adapter.onItemCleaned(i, deg);
                activity.pendingDeleteList.remove(deg);
                iterator.remove();
                publishProgress(i);
                // A new animation starts for each item cleaned while the earlier total was at most
                // 800M, and at most once when the total falls from at least 800M to at most 800M.
                // Every run uses the same bounds set in onPreExecute.
                if (erasable <= FULL_CACHE_SIZE || (erasable >= FULL_CACHE_SIZE && activity.adapter.getTotalSize() <= FULL_CACHE_SIZE && !activity.animating)) {
                    activity.animating = true;
                    activity.animateHeaderColor(maxProgress, reclaimable, BACKGROUND_DARK_ANIMATION_DURATION);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            ActivityCleanInstallPackages activity = activityRef.get();
            if (activity == null) {
                return;
            }

            //刷新界面采用增量式刷新，防止整个列表闪烁
            activity.totalSizeText.setText(FileUtils.formatSize(activity.adapter.getTotalSize()));
            // Each value carries one cleaned position; the adapter is told first, then the same
            // index is removed from items.
            activity.adapter.removeItem((int) values[0]);
            activity.items.remove(((int) values[0]));
        }

        @Override
        protected void onPostExecute(Object o) {
            final ActivityCleanInstallPackages activity = activityRef.get();
            if (activity == null) {
                return;
            }

            //清理全部结束800毫秒后刷新界面
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread after the same 800 ms a header animation lasts. It
                    // restores touch handling and the animating flag, clears the button size and
                    // shows the new total.
                    activity.adapter.resetData();
                    activity.adapter.notifyDataSetChanged();
                    String buttonText = String.format(activity.buttonTextFormat, "");
                    activity.cleanButton.setText(buttonText);
                    String strTotalSize = FileUtils.formatSize(activity.adapter.getTotalSize());
                    activity.totalSizeText.setText(strTotalSize);
                    activity.recyclerView.setIsIntercept(false);
                    activity.animating = false;
                    UiUtils.showToastRes(R.string.toast_clean_finished);
                }
            }, 800);
        }

        private void deleteFile(PendingDeleteDataInfo data) {
            File scanFile = new File(data.getFilePath());
            FileUtils.deleteFileTree(scanFile);
        }
    }
}
