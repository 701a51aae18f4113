/*
 * Drives a membership growth screen: a pager of level cards, a four-column grid of privileges for
 * the level on screen, and three tabs of tasks whose buttons run an action picked by each task's
 * action type. A refresh starts when scheduleRefresh triggers the pull-to-refresh layout.
 * refreshAllData is wired as the task-report listener: it makes a fresh three-count latch and asks
 * the level, growth and task managers to reload, and a background DataCombineTask waits on that
 * latch for up to six seconds before posting onDataLoadFinished to the main thread. Each manager's
 * listener stores a success flag and counts the latch down, and renderGrowthPage draws the page
 * only when all three flags are true. A separate card package request holds the activity only
 * weakly, and the four observers registered in onCreate are removed in onDestroy.
 */
package cn.valnetia.gamemaster.ui.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.dialog.FreeVipDialog;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.task.TaskNeedReportRecord;
import cn.valnetia.gamemaster.task.TaskReportManager;
import cn.valnetia.gamemaster.task.TaskReportManager.TaskReportListener;
import cn.valnetia.gamemaster.task.TaskReportManager.TaskReportObservable;
import cn.valnetia.gamemaster.task.TaskReporter.ReportCallback;
import cn.valnetia.gamemaster.task.TaskReporterFactory;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.task.UserTaskManager.TaskObserver;
import cn.valnetia.gamemaster.task.UserTaskManager.TaskRecord;
import cn.valnetia.gamemaster.task.bean.TaskBrief;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.ActivityWebFullScreen;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipFlowController;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipFlowController.VideoFlowCallback;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipFlowController.VideoTaskType;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipTask;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.tabgame.AllGameListPresenter;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;
import cn.valnetia.gamemaster.ui.uiutils.CipherUtils;
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.MultiLayerImageView;
import cn.valnetia.gamemaster.ui.view.WebUrls;
import cn.valnetia.gamemaster.usergrowth.CardPackageBean;
import cn.valnetia.gamemaster.usergrowth.GrowthConfig;
import cn.valnetia.gamemaster.usergrowth.GrowthManager;
import cn.valnetia.gamemaster.usergrowth.GrowthManager.GrowthListener;

import com.bumptech.glide.Glide;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.StringUtils2;

import dalvolin.logging.SdkLog;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * 会员等级管理中心
 */
public class ActivityGrowthCenter extends ActivityBase implements View.OnClickListener {

    // ================================================================
    // Constants
    // ================================================================

    // 页面进入来源
    public static final String SOURCE_FRONTPAGE = "frontpage";
    public static final String SOURCE_ME = "me";
    public static final String SOURCE_UPGRADE_POPUP = "upgrade_popup";
    public static final String SOURCE_POINT_CENTER = "point_center";
    /**
     * Values of the "from" intent extra; only SOURCE_FREE_VIP changes behaviour here, by possibly
     * opening the free VIP dialog, and a missing extra is tracked as SOURCE_FRONTPAGE.
     */
    public static final String SOURCE_FREE_VIP = "free_vip";

    /** 升级指引弹窗成长值数目的阈值 */
    private static final int UPGRADE_GROWTH_THRESHOLD = 6;

    /** tab数量 */
    private static final int TAB_COUNT = 3;

    // ================================================================
    // Inner Classes
    // ================================================================

    /**
     * 等级适配器
     */
    private class LevelPagerAdapter extends PagerAdapter {

        /**
         * The adapter keeps its own list; setData clears and refills it, so later changes to the
         * caller's list reach the pager only through another setData call.
         */
        @NonNull
        private final List<GrowthConfig.LevelInfo> levels = new ArrayList<>();

        public void setData(List<GrowthConfig.LevelInfo> data) {
            levels.clear();
            levels.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * instantiateItem returns the inflated page view itself as the page key, so a page matches
         * its key only by identity.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * Each call inflates a fresh level card, binds it for this position and attaches it to the
         * pager before returning it; destroyItem removes that same view.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_growth_level, container, false);
            bindLevelView(view, position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return levels.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 始终重新创建 item，数据变化后整页刷新
            return POSITION_NONE;
        }

        /**
         * Gives a level card one of three looks: the current level with its value, ceiling and
         * progress bar; a reached level with only a reached label; or a locked level with its
         * entry requirement and a lock badge. Out-of-range positions and null entries leave the
         * inflated layout as it is.
         */
        private void bindLevelView(@NonNull View view, int position) {
            if (position >= levels.size()) {
                return;
            }
            final GrowthConfig.LevelInfo info = levels.get(position);
            if (info == null) {
                return;
            }
            final Resources res = getResources();

            // 等级背景
            final View levelCard = view.findViewById(R.id.level_card);
            levelCard.setBackground(UiUtils.getDrawableById(ActivityGrowthCenter.this, info.getLevelBgRes()));
            final View valueContainer = view.findViewById(R.id.value_container);
            // 达成提示
            final TextView reachTv = view.findViewById(R.id.growth_reach_tv);
            // 当前/锁定等级
            final TextView leftTopTv = view.findViewById(R.id.growth_left_top_tv);

            // isCurrent is tested before isReached, so a level that reports both is drawn in the
            // current-level style.
            if (info.isCurrent()) {
                // 当前等级状态
                valueContainer.setVisibility(View.VISIBLE);
                leftTopTv.setVisibility(View.VISIBLE);
                reachTv.setVisibility(View.GONE);

                // The current-level label carries no icon; only the locked branch puts a lock
                // drawable on this view.
                leftTopTv.setCompoundDrawables(null, null, null, null);
                leftTopTv.setText(res.getString(R.string.growth_current_level));
                leftTopTv.setTextColor(res.getColor(info.getColor()));
                leftTopTv.setBackground(UiUtils.getDrawableById(ActivityGrowthCenter.this, info.getLevelLeftTopBgRes()));

                TextView growth_value = view.findViewById(R.id.growth_value);
                growth_value.setText(String.valueOf(info.getGrowthValue()));
                growth_value.setTextColor(res.getColor(info.getTextColor()));

                TextView growth_max_value = view.findViewById(R.id.growth_level_max_value);
                growth_max_value.setText(String.format(res.getString(R.string.growth_level_max_value), info.getMaxGrowth()));
                growth_max_value.setTextColor(res.getColor(info.getColorAlpha99()));

                TextView growth_upgrade = view.findViewById(R.id.growth_level_upgrade);
                // The upgrade hint receives the remaining growth first and the level name second,
                // so the string resource must keep its placeholders in that order.
                growth_upgrade.setText(String.format(res.getString(R.string.growth_level_value_upgrade), info.getRemainingGrowth(), info.getLevelName()));
                growth_upgrade.setTextColor(res.getColor(info.getColorAlpha99()));

                ProgressBar progressBar = view.findViewById(R.id.growth_progress_bar);
                // The max is set before the progress so the value is measured against this level's
                // ceiling; a growth of 120 with a max of 300 fills 40 percent of the bar.
                progressBar.setMax(info.getMaxGrowth());
                progressBar.setProgress(info.getGrowthValue());
                progressBar.setProgressDrawable(UiUtils.getDrawableById(ActivityGrowthCenter.this, info.getProgressBarBgRes()));
            } else if (info.isReached()) {
                // 已达成状态
                valueContainer.setVisibility(View.GONE);
                reachTv.setVisibility(View.VISIBLE);
                leftTopTv.setVisibility(View.GONE);

                reachTv.setText(res.getString(R.string.growth_level_get));
                reachTv.setTextColor(res.getColor(info.getColorAlphaE6()));
                // setCompoundDrawablesWithIntrinsicBounds sizes the icon from the drawable itself;
                // plain setCompoundDrawables would need bounds set by hand.
                reachTv.setCompoundDrawablesWithIntrinsicBounds(UiUtils.getDrawableById(ActivityGrowthCenter.this, info.getReachIconRes()), null, null, null);
            } else {
                // 锁定状态
                valueContainer.setVisibility(View.GONE);
                reachTv.setVisibility(View.VISIBLE);
                leftTopTv.setVisibility(View.VISIBLE);

                // For a locked level the label shows the minimum growth needed to reach it.
                reachTv.setText(String.format(res.getString(R.string.growth_level_lock_get), info.getMinGrowth()));
                reachTv.setTextColor(res.getColor(info.getColorAlphaE6()));
                reachTv.setCompoundDrawablesWithIntrinsicBounds(UiUtils.getDrawableById(ActivityGrowthCenter.this, info.getUnreachIconRes()), null, null, null);
                leftTopTv.setText(res.getString(R.string.growth_lock_level));
                leftTopTv.setTextColor(res.getColor(info.getColor()));
                leftTopTv.setCompoundDrawablesWithIntrinsicBounds(UiUtils.getDrawableById(ActivityGrowthCenter.this, info.getLockIconRes()), null, null, null);
                leftTopTv.setBackground(UiUtils.getDrawableById(ActivityGrowthCenter.this, info.getLevelLeftTopBgRes()));
            }
        }
    }

    /**
     * 特权项适配器
     */
    public class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeViewHolder> {

        /**
         * Columns per row; this must match the GridLayoutManager span of 4 set in initView, or the
         * computed widths will not fill a row.
         */
        private final int spanCount = 4;
        private final int paddingDp = 54;

        private final int screenWidth = DisplayUtil.getScreenWidth(ActivityGrowthCenter.this, false);
        /**
         * Each cell gets an equal share of the screen width minus 54dp; on a 1080px screen where
         * 54dp converts to 162px, each of four cells is (1080 - 162) / 4 = 229px after integer
         * division.
         */
        private final int itemWidth = (screenWidth - DisplayUtil.dpToPx(ActivityGrowthCenter.this, 54.0F)) / spanCount;

        @NonNull
        private final List<GrowthConfig.PrivilegeItem> items = new ArrayList<>();

        public void setData(List<GrowthConfig.PrivilegeItem> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_growth_privilege, parent, false);

            // Replaces the inflated width with the computed cell width before the holder is
            // created, so every cell in the grid gets the same width.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = itemWidth;
            view.setLayoutParams(layoutParams);

            return new PrivilegeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PrivilegeViewHolder holder, int position) {
            // Null entries are skipped without binding.
            GrowthConfig.PrivilegeItem item = items.get(position);
            if (item == null) {
                return;
            }
            final Resources res = getResources();
            // 设置图标
            holder.icon.setImage(item.getIconRes());
            // Null titles or subtitles become empty text, so a recycled row never keeps the
            // previous item's text.
            holder.icon.setBackground(item.getBgRes());
            // 设置名称
            holder.nameView.setText(item.getTitle() != null ? item.getTitle() : "");
            // 设置描述
            holder.descView.setText(item.getSubTitle() != null ? item.getSubTitle() : "");

            // Both branches set everything the other branch changes (cover, both text colours,
            // lock label visibility), which recycled holders need so that a locked look does not
            // carry over to an unlocked item.
            if (item.isLocked()) {
                //锁定状态
                holder.icon.setCover(R.drawable.growth_privilege_icon_cover);
                holder.nameView.setTextColor(res.getColor(R.color.color_99FFFFFF));
                holder.descView.setTextColor(res.getColor(R.color.color_99ACB4C4));
                holder.lockView.setVisibility(View.VISIBLE);
                holder.lockView.setText(String.format(res.getString(R.string.growth_privilege_unlock_level), item.getLevelName()));
            } else {
                // 解锁状态
                holder.icon.setCover(R.drawable.transparent);
                holder.nameView.setTextColor(res.getColor(R.color.white));
                holder.descView.setTextColor(res.getColor(R.color.color_ACB4C4));
                holder.lockView.setVisibility(View.GONE);
            }

            // 点击事件 - 跳转到特权介绍页面的对应位置
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The click uses the adapter position captured at bind time; setData calls
         * notifyDataSetChanged, which rebinds every row, so the captured index is renewed along
         * with the list.
         */
        private void onItemClick(int position, View view) {
            openPrivilegeDetail(position);
        }

        /**
         * 打开特权介绍页面详情
         */
        private void openPrivilegeDetail(int position) {
            GrowthConfig.PrivilegeItem privilegeItem = items.get(position);
            if (privilegeItem == null) {
                return;
            }
            // The privilege type goes into the query string of a template whose %s openImmerseWeb
            // fills with the base web address; a type of 3 gives
            // "%s/app_information/#/growth/intro?privilege=3" before formatting.
            int privilegeType = privilegeItem.getPrivilegeType();
            final String webUrl = "%s/app_information/#/growth/intro?privilege=" + privilegeType;
            openImmerseWeb(webUrl);
        }

    }

    /**
     * 特权内容控件
     */
    private static class PrivilegeViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of one privilege cell, looked up once when the holder is created; the icon is a
         * layered image with separate image, background and cover layers.
         */
        private final MultiLayerImageView icon;
        private final TextView nameView;
        private final TextView descView;
        private final TextView lockView;

        PrivilegeViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.privilege_iv);
            nameView = itemView.findViewById(R.id.privilege_name);
            descView = itemView.findViewById(R.id.privilege_desc);
            lockView = itemView.findViewById(R.id.privilege_lock_tv);
        }
    }

    /**
     * 任务适配器
     */
    public class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {

        /**
         * The current tab's task records, replaced as a whole by setData, which copies the given
         * list.
         */
        @NonNull
        private final List<TaskRecord> tasks = new ArrayList<>();

        public void setData(@NonNull List<TaskRecord> data) {
            tasks.clear();
            tasks.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_growth_task, parent, false);
            return new TaskViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
            // Null records are skipped; other records are bound through the holder's strategy.
            TaskRecord task = tasks.get(position);
            if (task == null) {
                return;
            }
            holder.bindTask(task);
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }

    }

    /**
     * 任务内容控件
     */
    private class TaskViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row views shared by every strategy instance that binds this holder.
         */
        private final ImageView headerView;
        private final TextView titleView;
        private final TextView descView;
        private final Button goButton;

        TaskViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.task_header);
            titleView = itemView.findViewById(R.id.task_title);
            descView = itemView.findViewById(R.id.task_desc);
            goButton = itemView.findViewById(R.id.task_go);
        }

        /**
         * Every bind creates a new TaskStatusStrategy, which fills the shared row views and
         * installs a new click listener tied to this record.
         */
        private void bindTask(@NonNull TaskRecord task) {
            final TaskActionStrategy strategy = strategy();
            strategy.bind(task);
        }

        private TaskActionStrategy strategy() {
            return new TaskStatusStrategy();
        }

        // 定义策略接口
        private abstract class TaskActionStrategy {

            /**
             * Template step: icon, title and description are filled the same way for every task,
             * then the subclass decides the button through bindAction. Glide shows the default
             * task icon while loading and when the icon URL fails.
             */
            public final void bind(@NonNull TaskRecord task) {
                TaskBrief brief = task.brief;
                //加载任务图标
                Glide.with(ActivityGrowthCenter.this)
                        .asBitmap()
                        .placeholder(R.drawable.growth_task_default_icon)
                        .error(R.drawable.growth_task_default_icon)
                        .load(brief.getIconUrl())
                        .into(headerView);
                titleView.setText(brief.taskName);
                descView.setText(brief.taskDescription);
                bindAction(task);
            }

            protected abstract void bindAction(@NonNull TaskRecord task);
        }

        // 根据状态绑定按钮
        private class TaskStatusStrategy extends TaskActionStrategy {

            //任务按钮点击
            private final class TaskClickListener implements View.OnClickListener {

                /**
                 * Each listener holds the record it was made for, so a recycled row's button acts
                 * on the task that row now shows.
                 */
                @NonNull
                private final TaskRecord task;

                public TaskClickListener(TaskRecord task) {
                    this.task = task;
                }

                @Override
                public void onClick(View view) {
                    // Without login no task action runs and no click is tracked; a login prompt is
                    // shown instead.
                    if (!AccountManager.isLoggedIn()) {
                        showLoginRequired();
                        return;
                    }
                    dispatchTask();

                    TaskBrief brief = task.brief;
                    //用户行为跟踪
                    final int times = brief.allTimes;
                    // Tracking sends the task name in the task field and, only for repeatable
                    // tasks, the attempt being started: with 2 of 5 done it records "3", while a
                    // single-run task gives an empty detail that trackPageClickDetail leaves out.
                    trackPageClickDetail("", brief.taskName, times > 1 ? String.valueOf(brief.completedTimes + 1) : "");
                }

                private void dispatchTask() {
                    // Action types: 1 and 7 refresh the page, 2 and 3 open the home tab, 4 the
                    // game tab, 5 the free VIP video flow, 6 the task's activity page, 8 the phone
                    // binding check, 9 copies service info, 10 opens user settings, 11 the VIP
                    // store; any other value does nothing.
                    switch (task.actionType) {
                        case 1:
                            onTaskRefresh();
                            break;
                        case 2:
                            openHomeTab();
                            break;
                        case 3:
                            openHomeTabFromTask();
                            break;
                        case 4:
                            openGameTab();
                            break;
                        case 5:
                            startFreeVipTask(task);
                            break;
                        case 6:
                            // 活动任务，跳转网页
                            String url = task.brief.activityTaskUrl;
                            // An activity task without a URL does nothing when clicked.
                            if (url == null) {
                                return;
                            }
                            openWebFullScreen(url);
                            break;
                        case 7:
                            refreshAfterTask();
                            break;
                        case 8:
                            checkPhoneBound();
                            break;
                        case 9:
                            onServiceInfoClick();
                            break;
                        case 10:
                            onContactUsClick();
                            break;
                        case 11:
                            openVipStore();
                            break;
                        default:
                            break;
                    }
                }
            }

            /**
             * The listener is set even in the done state; setEnabled(false) in bindStatus keeps a
             * disabled button from dispatching the click.
             */
            @Override
            protected void bindAction(@NonNull TaskRecord task) {
                //设置按钮点击监听
                goButton.setOnClickListener(new TaskClickListener(task));
                bindStatus(task);
            }

            //根据状态设置(文字颜色 + 是否可点击)
            private void bindStatus(@NonNull TaskRecord task) {
                // Examples: 3 of 3 done gives the done text on a disabled button; 1 of 3 shows
                // "1/3" enabled; 0 of 3 shows the go-to text. Only tasks with at least two runs in
                // total and at least one done show the counter.
                boolean isBindComplete = isBindCompleted(task);
                TaskBrief brief = task.brief;
                int completedTimes = brief.completedTimes;
                int allTimes = brief.allTimes;
                if (isBindComplete) {
                    goButton.setText(R.string.task_bind_done);
                    goButton.setTextColor(ContextCompat.getColor(ActivityGrowthCenter.this, R.color.color_C5CAD5));
                    goButton.setEnabled(false);
                } else if (completedTimes >= 1 && allTimes >= 2) {
                    goButton.setText(String.format("%d/%d", completedTimes, allTimes));
                    goButton.setTextColor(ContextCompat.getColor(ActivityGrowthCenter.this, R.color.color_FFFFFF));
                    goButton.setEnabled(true);
                } else {
                    goButton.setText(R.string.task_bind_goto);
                    goButton.setTextColor(ContextCompat.getColor(ActivityGrowthCenter.this, R.color.color_FFFFFF));
                    goButton.setEnabled(true);
                }
            }

            /**
             * 任务是否已全部完成
             */
            private boolean isBindCompleted(@NonNull TaskRecord task) {
                //类型 11 的任务始终视为未完成
                if (task.actionType == 11) {
                    return false;
                }
                // Completion is exact equality, so a record with 0 runs in total and 0 done counts
                // as done, while type 11 never does.
                TaskBrief brief = task.brief;
                return (brief.completedTimes == brief.allTimes);
            }
        }
    }

    /**
     * 卡包信息请求回调
     */
    private static class GrowthInfoCallback extends SimpleHttpHandler {

        /**
         * The weak reference lets the activity be collected while the request is in flight; each
         * use reads it again and stops when it has gone.
         */
        @NonNull
        private final WeakReference<ActivityGrowthCenter> centerRef;

        public GrowthInfoCallback(@Nullable ActivityGrowthCenter center) {
            centerRef = new WeakReference<ActivityGrowthCenter>(center);
        }

        @Override
        protected void onResponse(@NonNull Response2 r) {
            // Only a 200 response with a body is decrypted; the decrypted bytes replace r.body in
            // place, and parseGrowthInfo reads that same field as JSON text.
            if (r.body == null) {
                return;
            }
            if (r.code != 200) {
                return;
            }
            // 解密返回数据
            final byte[] decrypt = CipherUtils.decryptWithKey(CipherUtils.getToken(), r.body);
            r.body = decrypt;
        }

        /**
         * 服务端没有返回/返回出错
         */
        @Override
        public void onEmptyResponse() {
            // Empty, failed and network-error results all end in the same button update, so the
            // button text is set however the request ends.
            onCardPackageDone();
        }

        @Override
        public void onNetworkError() {
            onEmptyResponse();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 r) {
            // A 200 response is parsed and then the button is updated; any other code takes the
            // empty-response path.
            if (200 == r.code) {
                parseGrowthInfo(r.body);
                onCardPackageDone();
            } else {
                onEmptyResponse();
            }
        }

        private void parseGrowthInfo(@Nullable byte[] body) {
            ActivityGrowthCenter activity = centerRef.get();
            // With no body or no activity the empty path runs here, and onSuccess3 then calls
            // onCardPackageDone again; bindCardPackageButton only sets a fixed string, so the
            // second call changes nothing.
            if (body == null || activity == null) {
                onEmptyResponse();
                return;
            }
            // Decodes with the platform default charset, which on Android is UTF-8.
            String json = new String(body);
            CardPackageBean cardPackage = CardPackageBean.fromJson(json);
            // A failed parse keeps the previously stored card package instead of clearing it.
            if (cardPackage != null) {
                activity.cardPackage = cardPackage;
            }
        }

        private void onCardPackageDone() {
            ActivityGrowthCenter activity = centerRef.get();
            // Skips the view update once the activity is gone.
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            activity.bindCardPackageButton();
        }
    }

    /**
     * Runs off the main thread: it blocks until the three data sources have reported or six
     * seconds pass, then hands rendering back to the main thread.
     */
    private static class DataCombineTask implements Runnable {
        @NonNull
        private final WeakReference<ActivityGrowthCenter> centerRef;

        DataCombineTask(ActivityGrowthCenter center) {
            this.centerRef = new WeakReference<ActivityGrowthCenter>(center);
        }

        @Override
        public void run() {
            final ActivityGrowthCenter center = centerRef.get();
            if (center == null) {
                return;
            }
            // The local strong reference keeps the activity reachable for the whole wait, which
            // lasts at most six seconds.
            try {
                // await returns after three countDown calls or after six seconds, whichever comes
                // first; its result is ignored, so a timed-out round renders with the ready flags
                // as they stand.
                center.dataLatch.await(6, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                SdkLog.logException(e, "");
            } finally {
                // Posting from finally means rendering follows a normal return, a timeout or an
                // interrupt alike, and it runs on the main thread because it touches views.
                MainThreadHandler.getInstance().post(() -> center.onDataLoadFinished());
            }
        }
    }

    /**
     * The activity's own GrowthConfig: the level pager, privilege grid and task tabs read from it,
     * while renderGrowthPage, the upgrade check and page-in tracking read the growth value from
     * GrowthConfig.getInstance().
     */
    @NonNull
    private final GrowthConfig growthConfig = new GrowthConfig();
    /**
     * Reused list for the privilege grid; showPrivilegeLevel clears and refills it before passing
     * it to the adapter, which copies the items.
     */
    @NonNull
    private final List<GrowthConfig.PrivilegeItem> privilegeItems = new ArrayList<>();
    private LevelPagerAdapter levelAdapter;
    private PrivilegeAdapter privilegeAdapter;
    private TextView levelTitleView;
    private TaskAdapter taskAdapter;
    private ViewPager levelPager;
    private TextView cardPackageButton;
    /**
     * Set only by GrowthInfoCallback when a reply parses into a card package; it stays null until
     * then.
     */
    @Nullable
    private CardPackageBean cardPackage;

    // ================================================================
    // Fields
    // ================================================================

    private TextView dailyTab;
    private TextView fresherTab;
    private TextView seniorTab;

    private View emptyContainer;

    /**
     * Selected task tab: 1 daily, 2 beginner, 3 advanced, matching the cases in onClick and
     * applyTabStyle.
     */
    private int currentTab = 1;
    /**
     * Set when a video ad is shown, so the resume that follows the ad skips one refresh; onResume
     * clears it again.
     */
    private boolean skipResumeRefresh;
    private SmartDalvolinRefreshLayout refreshLayout;

    /** 标记是否需要在数据加载完成后显示升级弹窗 */
    private boolean upgradePending;
    /** NestedScrollView，会员信息 */
    private NestedScrollView scrollView;

    /**
     * Results of the latest load from the level, growth and task sources; renderGrowthPage needs
     * all three true. They are not reset when a round starts, so a source that has not answered
     * keeps its previous result.
     */
    private boolean levelAccountingReady = false;
    private boolean growthManagerReady = false;
    private boolean taskDataReady = false;
    /**
     * True until a render completes; while true, a failed or zero-growth load switches to the
     * empty page instead of leaving the page as it is. A pull refresh from the empty page sets it
     * back to true.
     */
    private boolean firstLoad = true;
    /** 并行刷新数据的计数门闩 */
    private CountDownLatch dataLatch = new CountDownLatch(TAB_COUNT);

    // ================================================================
    // Lifecycle
    // ================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_center);
        setTransparentStatusBar();
        initView();
        // These four registrations are undone in onDestroy; refreshAllData and the three
        // ready-flag setters are reached only through them.
        TaskReportObservable.getInstance().registerObserver(taskReportListener);
        UserTaskManager.getInstance().addObserver(userTaskObserver);
        GrowthManager.getInstance().registerObserver(growthListener);
        LevelAccountingManager.getInstance().registerObserver(levelAccountingListener);
        // The growth update notice is offered once per visit, after the first data round.
        upgradePending = true;
        // Draws the default daily tab from the local growthConfig before any server data has
        // arrived.
        selectTab(currentTab);
        loadCardPackage();
        // The source extra may be absent; page-in tracking then falls back to SOURCE_FRONTPAGE.
        String from = getIntent().getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        showFreeVipDialogIfNeeded(from);
        trackPageIn(from == null ? SOURCE_FRONTPAGE : from);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the same listener instances that onCreate registered, so the singletons stop
        // calling back into this activity.
        TaskReportObservable.getInstance().unregisterObserver(taskReportListener);
        UserTaskManager.getInstance().removeObserver(userTaskObserver);
        GrowthManager.getInstance().unregisterObserver(growthListener);
        LevelAccountingManager.getInstance().unregisterObserver(levelAccountingListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user leaves the page on every resume, before any refresh is scheduled.
        if (!AccountManager.isLoggedIn()) {
            finish();
            return;
        }
        // One resume is skipped after an ad was shown; the flag is cleared, so the next resume
        // refreshes again.
        if (skipResumeRefresh) {
            skipResumeRefresh = false;
            return;
        }
        // Every other resume, including the first after onCreate, schedules a refresh.
        scheduleRefresh();
    }

    @Override
    protected View initActionBar() {
        return null;
    }

    // ================================================================
    // Click handling (tab / button click events)
    // ================================================================

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Tab clicks store currentTab before selectTab, so later renders redraw the same tab.
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;
            //成长规则
            case R.id.growth_rules:
                // Web targets are templates; openImmerseWeb fills their %s with the base URL.
                openImmerseWeb("%s/app_information/#/growth/teach");
                trackPageClick("rules", "");
                break;
            //特权介绍
            case R.id.privilege_level_title_intro:
                openImmerseWeb("%s/app_information/#/growth/intro");
                trackPageClick("privilege_introduction", "");
                break;
            //成长值明细
            case R.id.growth_value_detail:
                // Growth history opens as a separate activity, not in the web view.
                UiUtils.launchActivity(this, ActivityGrowthHistory.class);
                trackPageClick("growth_value_details", "");
                break;
            //卡包跳转
            case R.id.card_package_go:
                openImmerseWeb("%s/app_information/#/growth/wallet");
                trackPageClick("exchange_free_vip", "");
                break;
            //大额奖品跳转
            case R.id.award_go:
                openImmerseWeb("%s/pile/Growth");
                trackPageClick("big_awards", "");
                break;
            //日常任务
            case R.id.daily_task:
                currentTab = 1;
                selectTab(currentTab);
                trackPageClick("daily_tasks", "");
                break;
            //新手任务
            case R.id.fresher_task:
                currentTab = 2;
                selectTab(currentTab);
                trackPageClick("beginners_tasks", "");
                break;
            //进阶任务
            case R.id.senior_task:
                currentTab = 3;
                selectTab(currentTab);
                trackPageClick("advanced_tasks", "");
                break;
            default:
                break;
        }
    }

    // ================================================================
    // Initialization (view binding, listeners)
    // ================================================================

    /**
     * 界面初始化
     */
    private void initView() {

        // 初始化下拉刷新布局
        refreshLayout = findViewById(R.id.swipeRefresher);
        // Lets the header be pulled up to four times its height.
        refreshLayout.setHeaderMaxDragRate(4.0F);
        bindRefreshListener();
        scrollView = findViewById(R.id.growth_scroll_view);
        // The status bar is made transparent in onCreate before initView runs, so content draws
        // under it and the title container has to be pushed down here.
        adjustTitleMargin();

        // 初始化Viewpager
        levelPager = findViewById(R.id.pager_growth_level);
        levelAdapter = new LevelPagerAdapter();
        levelPager.setAdapter(levelAdapter);
        levelPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager pages start at 0 and levels at 1, so page 0 shows level 1's privileges.
                final int level = toLevelPosition(position);
                // The privilege update is posted to run after the page-change callback returns
                // rather than inside it.
                levelPager.post(() -> showPrivilegeForLevel(level));
            }

            private void showPrivilegeForLevel(int level) {
                showPrivilegeLevel(level);
            }
        });

        // 返回按钮回调
        findViewById(R.id.iv_back).setOnClickListener(this);
        // 成长规则回调
        findViewById(R.id.growth_rules).setOnClickListener(this);
        // 特权介绍回调
        findViewById(R.id.privilege_level_title_intro).setOnClickListener(this);
        // 成长值明细回调
        findViewById(R.id.growth_value_detail).setOnClickListener(this);

        // 特权等级标题
        levelTitleView = findViewById(R.id.privilege_level_title);

        //初始化会员成长特权
        RecyclerView privilegeRv = findViewById(R.id.privilege_rv);
        privilegeRv.setHasFixedSize(false);
        // The span of 4 must stay equal to PrivilegeAdapter.spanCount, which is used to size the
        // cells.
        privilegeRv.setLayoutManager(new GridLayoutManager(this, 4));
        privilegeAdapter = new PrivilegeAdapter();
        privilegeRv.setAdapter(privilegeAdapter);

        //卡包按钮
        cardPackageButton = findViewById(R.id.card_package_go);
        cardPackageButton.setOnClickListener(this);
        // Sets the button text at startup, before any card package reply arrives.
        bindCardPackageButton();
        //大额奖品兑换
        TextView awardTextView = findViewById(R.id.award_go);
        awardTextView.setOnClickListener(this);

        // 初始化TAB
        dailyTab = findViewById(R.id.daily_task);
        dailyTab.setOnClickListener(this);

        fresherTab = findViewById(R.id.fresher_task);
        fresherTab.setOnClickListener(this);

        seniorTab = findViewById(R.id.senior_task);
        seniorTab.setOnClickListener(this);

        //初始化成长任务列表
        RecyclerView taskRv = findViewById(R.id.task_rv);
        taskRv.setHasFixedSize(false);
        taskRv.setLayoutManager(new LinearLayoutManager(this));
        taskAdapter = new TaskAdapter();
        taskRv.setAdapter(taskAdapter);

        //空页面
        emptyContainer = findViewById(R.id.growth_empty_container);
    }


    private void bindRefreshListener() {
        // A pull gesture only runs onPullRefresh; the data reload itself goes through
        // refreshAllData, the task-report listener.
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
    }

    // ================================================================
    // Refresh handling
    // ================================================================

    private void stopRefreshAnimation() {
        // Starts the layout's automatic refresh, which shows the header and calls the
        // onPullRefresh listener; the animation ends later in onDataLoadFinished through
        // finishRefresh.
        refreshLayout.autoRefresh();
    }

    /**
     * 刷新
     */
    private void onPullRefresh(RefreshLayout ignore) {
        // A retry from the empty page counts as a first load again, so a second failure shows the
        // empty page instead of an outdated page.
        if (emptyContainer.getVisibility() == View.VISIBLE) {
            firstLoad = true;
        }
        emptyContainer.setVisibility(View.GONE);
        // Marks task reporting as connected for this context; the data reload runs when the report
        // observable calls refreshAllData.
        TaskReportManager.getInstance().setConnected(this, true);
        // 记录用户行为
        UmengStatistic.sendEventWithFormattedValue(this, "pull_to_refresh", "page_name", "growth_center");
    }

    /**
     * Method references held in fields so that onDestroy can unregister the same instances that
     * onCreate registered.
     */
    private final TaskReportListener taskReportListener = this::refreshAllData;

    private final LevelAccountingManager.LevelAccountingListener levelAccountingListener = this::onLevelAccountingResult;

    private final GrowthListener growthListener = this::onGrowthManagerResult;

    private final TaskObserver userTaskObserver = new TaskObserver() {
        @Override
        public void onUpdated() {
        }

        @Override
        public void onLoaded(boolean isSuccess) {
            // The task load result is the third of the three latch countdowns, counted whether or
            // not it succeeded.
            taskDataReady = isSuccess;
            dataLatch.countDown();
        }
    };

    // ================================================================
    // UI state management (empty page, tabs, data)
    // ================================================================

    /**
     * 空页面
     */
    public void toggleEmptyState(boolean showEmptyView) {
        // The retry listener is set each time the empty state appears; setting it again just
        // replaces the previous one.
        final View retryView = findViewById(R.id.growth_empty_refresh);
        if (showEmptyView) {
            emptyContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            retryView.setOnClickListener(this::onEmptyRefreshClick);
        } else {
            emptyContainer.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    protected void onDataLoadFinished() {
        // Runs on the main thread after the latch wait, and closes the refresh header whatever the
        // result. firstLoad is cleared afterwards even when rendering stopped early, so later
        // failures keep the current page.
        refreshLayout.finishRefresh();
        // 刷新页面信息
        renderGrowthPage();
        // 重置状态
        firstLoad = false;
    }

    private void onLevelAccountingResult(boolean result) {
        // Counts down on success and on failure alike; the flag records which one happened.
        levelAccountingReady = result;
        dataLatch.countDown();
    }

    /**
     * The growth manager's result is the second source the latch waits for.
     */
    private void onGrowthManagerResult(boolean result) {
        growthManagerReady = result;
        dataLatch.countDown();
    }

    private void onEmptyRefreshClick(View ignore) {
        // The retry button on the empty page takes the same refresh path as a resume.
        scheduleRefresh();
    }

    /**
     * 渲染成长中心页面
     */
    private void renderGrowthPage() {
        // With all three sources ready and a growth of 3, the pager moves to index 2 and shows
        // level 3's privileges. If any flag is false, the first load shows the empty page and
        // later loads return with the page untouched. A growth of 0 or less counts as a failure
        // only on the first load.
        final boolean isSuccess = levelAccountingReady && growthManagerReady && taskDataReady;
        final GrowthConfig growthConfig = GrowthConfig.getInstance();
        final int valueGrowth = growthConfig.getGrowthValue();
        if ((valueGrowth <= 0 && firstLoad) || !isSuccess) {
            if (firstLoad) {
                toggleEmptyState(true);
            }
            return;
        }
        // The growth value serves as a 1-based level number here; levelToIndex turns 3 into page
        // index 2.
        showLevelPage(levelToIndex(valueGrowth));
        showPrivilegeLevel(valueGrowth);
        // Redraws the selected tab so its list picks up the reloaded tasks.
        selectTab(currentTab);
        toggleEmptyState(false);
        // Called on every successful render, but upgradePending limits the dialog to one check per
        // visit.
        showUpgradeDialogIfNeeded();
        // Asks for the card package again after each successful render.
        loadCardPackage();
    }

    // ================================================================
    // UI update & rendering (tab style, level page, privilege list,
    //                        card package button)
    // ================================================================

    /**
     * 更新任务列表
     */
    private void updateTaskList(int taskType) {
        // The tab number is passed as the task type to getPrivilegeList, and the adapter copies
        // the records it returns.
        final List<TaskRecord> recordList = growthConfig.getPrivilegeList(taskType);
        taskAdapter.setData(recordList);
    }

    /**
     * 切换tab样式
     */
    private void applyTabStyle(int selectedTabIndex) {
        //选中tab底部的指示线
        Drawable drawable =
                UiUtils.getDrawableById(ActivityGrowthCenter.this, R.drawable.white_32_2_bg);
        // The selected tab gets white text and the underline drawable, the other two grey text and
        // no drawable; an unknown index leaves all styles unchanged.
        switch (selectedTabIndex) {
            case 1:
                //选中日常任务
                dailyTab.setTextColor(getResources().getColor(R.color.white));
                fresherTab.setTextColor(getResources().getColor(R.color.color_ACB4C4));
                seniorTab.setTextColor(getResources().getColor(R.color.color_ACB4C4));
                dailyTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                fresherTab.setCompoundDrawables(null, null, null, null);
                seniorTab.setCompoundDrawables(null, null, null, null);
                break;
            case 2:
                //选中新手任务
                dailyTab.setTextColor(getResources().getColor(R.color.color_ACB4C4));
                fresherTab.setTextColor(getResources().getColor(R.color.white));
                seniorTab.setTextColor(getResources().getColor(R.color.color_ACB4C4));
                dailyTab.setCompoundDrawables(null, null, null, null);
                fresherTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                seniorTab.setCompoundDrawables(null, null, null, null);
                break;
            case 3:
                //选中进阶任务
                dailyTab.setTextColor(getResources().getColor(R.color.color_ACB4C4));
                fresherTab.setTextColor(getResources().getColor(R.color.color_ACB4C4));
                seniorTab.setTextColor(getResources().getColor(R.color.white));
                dailyTab.setCompoundDrawables(null, null, null, null);
                fresherTab.setCompoundDrawables(null, null, null, null);
                seniorTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                break;
            default:
                break;
        }
    }

    /**
     * 设置卡包按钮文字
     */
    private void bindCardPackageButton() {
        // The text is fixed and does not depend on cardPackage; startup and every card package
        // reply end here.
        cardPackageButton.setText(R.string.growth_free_vip);
    }

    // ================================================================
    // Page navigation / tracking (tab selection, page-in tracking)
    // ================================================================

    /**
     * 选中tab
     */
    private void selectTab(int selectedTabIndex) {
        // Style and list change together, so the highlighted tab always matches the list below it.
        applyTabStyle(selectedTabIndex);
        updateTaskList(selectedTabIndex);
    }

    /**
     * 展示等级
     */
    private void showLevelPage(int levelIndex) {
        // setData makes the pager rebuild every page, because getItemPosition returns
        // POSITION_NONE; the jump to the target page is made without animation.
        levelAdapter.setData(growthConfig.getLevelInfos());
        levelPager.setCurrentItem(levelIndex, false);
    }

    private int levelToIndex(int valueGrowth) {
        // Level 1 maps to page 0 and level 5 to page 4.
        return (valueGrowth - 1);
    }

    private int toLevelPosition(int position) {
        // The inverse of levelToIndex: page 0 maps to level 1.
        return position + 1;
    }

    /**
     * 根据等级获取对应的特权
     */
    private void showPrivilegeLevel(int valueGrowth) {
        //设置标题
        levelTitleView.setText(String.format(getResources().getString(R.string.growth_privilege_title),
                growthConfig.getLevelName(valueGrowth)));
        // 获取当前等级对应的特权列表
        privilegeItems.clear();
        // The same number picks the title's level name and the privilege list, so the header
        // always names the level whose privileges are shown.
        privilegeItems.addAll(growthConfig.getPrivilegeItems(valueGrowth));
        privilegeAdapter.setData(privilegeItems);
    }

    /**
     * @param pageIn     点击的按钮
     */
    private void trackPageClick(String pageIn, String taskId) {
        // Button clicks send an empty detail; for task clicks the taskId argument carries the task
        // name.
        trackPageClickDetail(pageIn, taskId, "");
    }

    private void trackPageClickDetail(String pageIn, String taskId, String completeDetail) {

        final Map<String, String> params = new HashMap<String, String>();

        // Only non-empty values are added, so the event carries just the keys that apply; a tab
        // click, for example, sends only button_click.
        if (!TextUtils.isEmpty(pageIn)) {
            params.put("button_click", pageIn);
        }

        // 任务点击
        if (!TextUtils.isEmpty(taskId)) {
            params.put("task_button_click", taskId);
        }

        //任务完成次数
        if (!StringUtils2.isEmpty(completeDetail)) {
            params.put("task_complete_times", completeDetail);
        }

        // Sent with the application context, so the event does not depend on this activity still
        // being alive.
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "growth_center_page_click", params);
    }

    private void trackPageIn(@NonNull String from) {

        //拼接来源标签 当前等级
        final Map<String, String> params = new HashMap<String, String>();
        params.put("from", from);
        // The level name comes from the shared GrowthConfig's growth value at entry, before the
        // first refresh of this visit has finished.
        params.put("level", GrowthConfig.getInstance().getLevelName(GrowthConfig.getInstance().getGrowthValue()));

        UmengStatistic.sendEventWithMap(AppMain.getContext(), "growth_center_page_in", params);
    }

    /**
     * 查询卡包的情况
     */
    private void loadCardPackage() {
        // The callback keeps only a weak reference, so a pending request does not keep the page
        // alive.
        AccountApi.queryPrivilegePackage(new GrowthInfoCallback(this));
    }

    // ================================================================
    // Internal helpers
    // ================================================================

    /**
     * 状态栏透明，内容延伸到状态栏下方
     */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        // Content is laid out under the status bar; adjustTitleMargin makes room for it.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 设置xml布局中的状态栏margin
     */
    private void adjustTitleMargin() {

        final View titleContainer = findViewById(R.id.growth_title_container);
        // 适应状态栏高度，至少 24dp
        int padding = DisplayUtil.dpToPx(this, 24);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        // Uses the larger of the measured status bar height and 24dp; a measured 63px against 66px
        // (24dp at density 2.75) gives 66px.
        statusBarHeight = statusBarHeight >= padding ? statusBarHeight : padding;
        // The cast requires the title container's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        titleContainer.setLayoutParams(layoutParams);
    }

    /**
     * 调度刷新
     */
    public void scheduleRefresh() {
        // Waits 100ms before the auto refresh; resumes, empty-page retries, report results and
        // task actions all refresh through this method.
        refreshLayout.postDelayed(this::stopRefreshAnimation, 100);
    }

    /**
     * Called by the task report observable. The latch is replaced before the three requests start,
     * so their countdowns land on this round's latch.
     */
    private void refreshAllData() {
        //重置计数门闩，三路数据加载完成后合并
        dataLatch = new CountDownLatch(TAB_COUNT);
        // 刷新等级数据
        LevelAccountingManager.getInstance().refreshLevel();
        // 刷新成长值
        GrowthManager.getInstance().refresh();
        // 刷新任务列表
        UserTaskManager.getInstance().requestTasks();
        // A new combine task and executor are made each round; the task reads center.dataLatch
        // only when it starts waiting, so it waits on whichever latch is current at that moment.
        final DataCombineTask dataCombineTask = new DataCombineTask(this);
        final Executor executor = ThreadHelper.newExecutor("growth-data-combine");
        executor.execute(dataCombineTask);
    }

    /**
     * 由任务记录生成免费VIP任务，不适用时返回 null
     */
    @Nullable
    private FreeVipTask buildFreeVipTask(TaskRecord task) {
        TaskBrief brief = task.brief;
        int freeVipType = task.getFreeVipType();
        // A free VIP type of 0 means the record cannot run as a video task; startFreeVipFlow then
        // shows a toast.
        if (freeVipType == 0) {
            return null;
        }
        return new FreeVipTask(brief.taskId, "", 1, brief.points, brief.allTimes, brief.completedTimes, freeVipType, null, brief.activityTaskUrl);
    }

    private void startFreeVipTask(TaskRecord task) {
        // Action type 5 leads here.
        startFreeVipFlow(task);
    }

    /**
     * 免费VIP视频任务
     */
    private void startFreeVipFlow(TaskRecord task) {
        FreeVipTask freeVipTask = buildFreeVipTask(task);
        if (freeVipTask == null) {
            ToastUtil.showToast(getResources().getString(R.string.free_vip_growth_task_not_fit_notify_toast));
            return;
        }
        final FreeVipFlowController controller = FreeVipFlowController.getInstance();
        // Of the flow callbacks, showing the ad suppresses one resume refresh and completing the
        // task reports action 5; the others do nothing on this page.
        controller.startWatchingVideo(freeVipTask, this, VideoTaskType.GROWTH_CENTER, new VideoFlowCallback() {
            @Override
            public void onAdShown() {
                // 跳过下一次 onResume 的刷新
                skipResumeRefresh = true;
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onTaskComplete() {
                // The report result comes back to reportCallback, which refreshes on success or
                // offers a retry dialog on failure.
                TaskReporterFactory.buildReporterWithListener(ActivityGrowthCenter.this, 5, reportCallback);
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onPassed(FreeVipTask item) {

            }

            @Override
            public void onVideoComplete() {

            }
        });
    }

    /**
     * 从免费VIP入口进入且弹窗未展示过时，弹出免费VIP弹窗
     */
    private void showFreeVipDialogIfNeeded(@NonNull String action) {
        boolean from_free_vip = StringUtils2.isEqual(action, SOURCE_FREE_VIP);
        // The dialog appears only when arriving from the free VIP source and the setting says it
        // has not been shown yet.
        if (from_free_vip && !AppSettings.getInstance().isFreeVipDialogShown()) {
            FreeVipDialog.showFreeVipDialog(this);
        }
    }

    /**
     * 判断是否绑定手机号
     */
    private void checkPhoneBound() {
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        // A missing user record or an empty phone number opens the account page; if a number is
        // already present, the page just refreshes.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getPhoneNumber())) {
            ActivityUserAccount.open(this, 4, false);
        } else {
            //已绑定手机号，刷新页面
            scheduleRefresh();
        }
    }

    /**
     * 客服咨询
     */
    private void onServiceInfoClick() {
        // Action type 9 copies the service information to the clipboard.
        ClipboardUtils.copyServiceInfo(this);
    }

    /**
     * 展示升级指引弹窗
     */
    private void showUpgradeDialogIfNeeded() {
        if (upgradePending) {
            // upgradePending is cleared before the check, so a growth value at or below the
            // threshold also uses up this visit's chance: 7 shows the dialog, while 6 does not and
            // is not checked again.
            upgradePending = false;
            final int valueGrowth = GrowthConfig.getInstance().getGrowthValue();
            if (valueGrowth > UPGRADE_GROWTH_THRESHOLD) {
                StyledDialog dialog = new StyledDialog(this);
                dialog.setTitle(R.string.growth_version_update);
                dialog.setMessageRes(R.string.growth_version_update_message);
                dialog.setPositiveButton(R.string.i_known, (ActivityGrowthCenter::onUpgradeDialogOk));
                // Tapping outside does not close the dialog, and the button handler does nothing
                // itself.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * 升级弹窗点击OK
     */
    private static void onUpgradeDialogOk(DialogInterface dialogInterface, int i) {
        //Do nothing
    }

    // ================================================================
    // Video flow / login / navigation callbacks
    // ================================================================

    /**
     * 未登录提示
     */
    protected void showLoginRequired() {
        // Both listener callbacks are empty, so this page takes no further action after the
        // prompt.
        UiUtils.showLoginDialogWithMessage(this, getString(R.string.task_need_login), new UiUtils.ConfirmListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 上报任务失败后的弹窗
     */
    private void showReportFailDialog(@NonNull TaskNeedReportRecord showTaskRecord) {
        // The action type is captured so a retry reports the same action that failed.
        final int actionById = showTaskRecord.getActionType();
        final MainContentDialog dialog = new MainContentDialog(this);
        dialog.setMessageRes(R.string.free_vip_growth_task_report_fail);
        dialog.setNegativeButton(R.string.cancel, ActivityGrowthCenter.this::onReportCancel);
        // Retry shows a loading dialog and reports again; the result goes back to reportCallback.
        dialog.setPositiveButton(R.string.retry, (di, which) -> onReportRetry(actionById, di, which));
        dialog.hideTitle();
        dialog.show();
    }

    private void onReportCancel(DialogInterface dialogInterface, int i) {
        // Cancel refreshes to show the server's current state, then closes the dialog.
        scheduleRefresh();
        dialogInterface.dismiss();
    }

    private void onReportRetry(int actionId, DialogInterface di, int which) {
        LoadingDialog.showLoading(this);
        TaskReporterFactory.buildReporterWithListener(this, actionId, reportCallback);
    }

    /**
     * Shared by the first report after a video and every retry; the loading dialog is released on
     * both paths, and on failure only after the retry dialog is shown.
     */
    private final ReportCallback reportCallback = new ReportCallback() {
        @Override
        public void onSucceeded(@NonNull TaskNeedReportRecord transferData) {
            LoadingDialog.release();
            scheduleRefresh();
        }

        @Override
        public void onFailed(@NonNull TaskNeedReportRecord transferData) {
            showReportFailDialog(transferData);
            LoadingDialog.release();
        }
    };

    /**
     * 跳转沉浸式网页
     */
    private void openImmerseWeb(final String webUrl) {
        // The %s in the template is replaced with the base URL; "%s/pile/Growth" becomes the base
        // address followed by "/pile/Growth".
        String resolvedUrl = String.format(webUrl, WebUrls.getBaseUrl());
        ActivityWebImmerse.open(this, resolvedUrl, true, 0);
    }

    /**
     * 跳转活动网页
     */
    private void openWebFullScreen(@NonNull String url) {
        // Activity task URLs are used as given, without template formatting.
        ActivityWebFullScreen.startFullScreenWebPage(this, url, 0);
    }

    /**
     * 跳转首页tab
     */
    private void openHomeTab() {
        // Action type 2 leads here.
        ActivityMain.openTab(this, ActivityMain.TAB_HOME, 0, null);
    }

    /**
     * 刷新页面信息
     */
    private void refreshAfterTask() {
        // Action type 7 only refreshes the page.
        scheduleRefresh();
    }

    /**
     * 刷新页面信息
     */
    private void onTaskRefresh() {
        // Action type 1 only refreshes the page.
        scheduleRefresh();
    }

    private void openVipStore() {
        // If the store tab is enabled, the VIP tab of the main activity opens; otherwise the
        // standalone VIP activity does.
        if (AccelManager.getInstance().isStoreTabEnabled()) {
            ActivityMain.openTab(this, ActivityMain.TAB_VIP, 0, null);
        } else {
            UiUtils.launchActivity(this, ActivityVip.class);
        }
    }

    /**
     * 跳转游戏列表tab
     */
    private void openGameTab() {
        final boolean h5GameVisible = H5GameRemoteConfig.isH5GameVisible();
        // The download flag given to the game tab depends on whether remote config makes H5 games
        // visible.
        final int flag = AllGameListPresenter.getInstance().getDownloadFlag(h5GameVisible, true);
        final H5GamePresenter.EntrySource entry = H5GamePresenter.EntrySource.ACC_GROWTH_CENTER;
        ActivityMain.openTab(this, ActivityMain.TAB_GAME, flag, entry);
    }

    /**
     * 跳转首页tab
     */
    private void openHomeTabFromTask() {
        // Same call as openHomeTab; action type 3 leads here.
        ActivityMain.openTab(this, ActivityMain.TAB_HOME, 0, null);
    }

    /**
     * 跳转用户设置页面
     */
    private void onContactUsClick() {
        // Action type 10 opens the user settings page.
        UiUtils.launchActivity(this, ActivityUserSetting.class);
    }
}
