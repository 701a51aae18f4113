/*
 * Lists the launchable, non-system apps installed for the user so that one can be picked and
 * submitted as feedback. onCreate attaches a RecyclerView adapter to the shared appInfos list and
 * runs AppListLoader. Its onPreExecute shows the loading view and starts the dot animation. Its
 * doInBackground queries launcher activities and fills appInfos off the UI thread. Its
 * onPostExecute reveals the list, refreshes it and stops the animation. Each row's submit button
 * opens a FeedbackSuccessDialog and reports the chosen app's label and package to Statistic, and
 * onDestroy cancels both the task and the animator.
 */
package cn.valnetia.gamemaster.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.FeedbackSuccessDialog;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityChooseInstalledApp extends ActivityBase {

    /**
     * The adapter holds this same list by reference, and the loader's background thread writes to
     * it. The list view stays hidden until onPostExecute calls notifyDataSetChanged.
     */
    private final List<AppInfo> appInfos = new ArrayList<>();
    /**
     * Created once per activity instance; an AsyncTask can execute only once, and onCreate is the
     * one place that starts it.
     */
    private final AppListLoader loadTask = new AppListLoader(this);
    private String loadingMessage;
    private ValueAnimator dotAnimator;
    private View loadingView;
    private TextView loadingText;
    private AppListAdapter adapter;
    private RecyclerView appList;

    /**
     * Package name and label are fixed. The icon may be null when loading it ran out of memory,
     * and rows then show the adapter's placeholder instead.
     */
    static class AppInfo {
        private final String packageName;
        private final String label;
        private Drawable icon;

        public AppInfo(String pkgName, String label, Drawable icon) {
            this.packageName = pkgName;
            this.label = label;
            this.icon = icon;
        }

        public String getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public Button submitButton;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_app_icon);
            nameView = itemView.findViewById(R.id.tv_app_name);
            submitButton = itemView.findViewById(R.id.bt_submit);
        }

        /**
         * Runs again for each recycled holder, so the click listener is replaced every time and
         * refers to the app of the row currently shown.
         */
        public void bind(@NonNull AppInfo app, Drawable defaultDrawable, Activity mActivity) {
            if (app.getIcon() != null) {
                iconView.setImageDrawable(app.getIcon());
            } else {
                iconView.setImageDrawable(defaultDrawable);
            }
            nameView.setText(app.getLabel());
            submitButton.setOnClickListener(v -> {
                showFeedbackDialog(mActivity, app, v);
            });
        }

        private static void dismissDialog(FeedbackSuccessDialog dialog, View view) {
            dialog.dismiss();
        }

        private void showFeedbackDialog(Activity activity, AppInfo app, View view) {
            FeedbackSuccessDialog dialog = new FeedbackSuccessDialog(activity);
            dialog.setCustomButton(R.string.ok, view1 -> dismissDialog(dialog, view1));
            dialog.setTitleRes(R.string.dialog_feedback_success_title);
            dialog.setSecondTitleRes(R.string.dialog_feedback_success_seccond_title);
            dialog.show();
            // 上报
            reportSubmit(app);
        }

        private void reportSubmit(@NonNull AppInfo app) {
            Map<String, String> data = new HashMap<>(1);
            // Label and package are joined by two spaces. For example, label Chess with package
            // org.sample.chess gives "Chess  org.sample.chess".
            data.put("upload", app.getLabel() + "  " + app.getPackageName());
            Statistic.reportEvent(submitButton.getContext(), Statistic.Event.GAME_LIST_SEARCH_TELLUS_SELECTAPP_SUBMIT_CLICK, data);
        }

    }
    private static class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {
        private final Drawable placeholderIcon;
        private final Activity activity;
        private List<AppInfo> apps;

        public AppListAdapter(Activity activity) {
            this.activity = activity;
            // Loaded once and shared by every row whose app has no icon.
            this.placeholderIcon = UiUtils.getDrawableById(activity, R.drawable.game_list_loading_icon);
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
            AppInfo app = apps.get(position);
            holder.bind(app, placeholderIcon, activity);
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_installed_apk, parent, false);
            return new AppViewHolder(childView);
        }

        public void setAppInfos(List<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            // apps is null until setAppInfos runs, so onCreate sets it before attaching the
            // adapter to the RecyclerView.
            return apps.size();
        }
    }

    private void updateLoadingText(String loadingMessage1, String loadingMessage2, String loadingMessage3, ValueAnimator animation) {
        // ofInt(0, 4) yields values 0 to 4. Values 1 to 3 append one, two or three dots to
        // loadingMessage, while 0 and 4 show it bare, so each repeat starts again with no dots.
        int value = (int) animation.getAnimatedValue();
        switch (value) {
            case 1:
                loadingText.setText(loadingMessage1);
                break;
            case 2:
                loadingText.setText(loadingMessage2);
                break;
            case 3:
                loadingText.setText(loadingMessage3);
                break;
            case 0:
            case 4:
                loadingText.setText(loadingMessage);
                break;
            default:
                break;
        }
    }

    private void startDotAnimation() {
        // Runs 0..4 over 1200 ms, so each of 1-3 lasts about 300 ms; it repeats until
        // onPostExecute or onDestroy cancels it.
        dotAnimator = ValueAnimator.ofInt(0, 4);
        // The dotted strings are built once per animation start rather than on every frame.
        String loadingMessage1 = loadingMessage + ".";
        String loadingMessage2 = loadingMessage + ". .";
        String loadingMessage3 = loadingMessage + ". . .";
        dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotAnimator.setDuration(1200);
        dotAnimator.addUpdateListener(animation -> updateLoadingText(loadingMessage1, loadingMessage2, loadingMessage3, animation));
        dotAnimator.start();
    }

    private void postDotAnimation() {
        // Puts animator creation on the main thread, because ValueAnimator needs a thread with a
        // Looper to deliver its updates.
        runOnUiThread(this::startDotAnimation);
    }

    private static class AppListLoader extends AsyncTask<Void, Void, Void> {

        @NonNull
        private final WeakReference<ActivityChooseInstalledApp> activityRef;

        private AppListLoader(ActivityChooseInstalledApp activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ActivityChooseInstalledApp activity = this.activityRef.get();
            if (activity == null) {
                return null;
            }
            String thisPackageName = activity.getPackageName();
            PackageManager pm = activity.getPackageManager();
            if (pm == null) {
                return null;
            }
            final List<ResolveInfo> resolveInfoList;
            try {
                // DalvolinEnvUtils decides the flag. With MATCH_DEFAULT_ONLY, only activities that
                // accept CATEGORY_DEFAULT are returned.
                int flags = DalvolinEnvUtils.shouldMatchDefaultOnly() ? PackageManager.MATCH_DEFAULT_ONLY : PackageManager.MATCH_ALL;
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // ACTION_MAIN with CATEGORY_LAUNCHER returns launcher entry points, so an app with
                // several of them appears several times in the result.
                resolveInfoList = pm.queryIntentActivities(intent, flags);
            } catch (RuntimeException e) {
                DalvolinLog.error("", "", e);
                return null;
            }
            if (resolveInfoList == null || resolveInfoList.isEmpty()) {
                return null;
            }

            // 用于记录已经扫描到的packageName
            List<String> existPackageNames = new ArrayList<>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo == null) {
                    continue;
                }
                ApplicationInfo applicationInfo = activityInfo.applicationInfo;
                if (applicationInfo == null) {
                    continue;
                }
                // These filters run before any icon or label is loaded. They drop entries whose
                // uid CommonUtils.isUserUid rejects, system-flagged apps, and packages that
                // matchesOwnPackage pairs with this app.
                if (!CommonUtils.isUserUid(applicationInfo.uid)) {
                    continue;
                }
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // 系统自带应用, 忽略
                    continue;
                }
                if (CommonUtils.matchesOwnPackage(thisPackageName, applicationInfo.packageName)) {
                    continue;
                }
                if (existPackageNames.contains(applicationInfo.packageName)) {
                    // 已经扫描到的appInfo, 忽略
                    continue;
                }
                // The package is recorded before the label check. A package whose first launcher
                // entry has an empty label is therefore dropped, and so are all its later entries.
                existPackageNames.add(applicationInfo.packageName);

                Drawable icon = null;
                try {
                    // An OutOfMemoryError from one large icon is caught so that it does not end
                    // the whole scan. The icon stays null and bind falls back to the placeholder.
                    icon = applicationInfo.loadIcon(pm);
                } catch (OutOfMemoryError e) {
                    DalvolinLog.error("", "", e);
                }
                String label = applicationInfo.loadLabel(pm).toString();
                if (TextUtils.isEmpty(label) || TextUtils.isEmpty(applicationInfo.packageName)) {
                    continue;
                }
                AppInfo appInfo = new AppInfo(applicationInfo.packageName, label, icon);
                // Appends to the list the adapter already holds; the adapter is not notified until
                // onPostExecute.
                activity.appInfos.add(appInfo);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the main thread, and only if the task was not cancelled. onDestroy's
            // cancel(true) makes AsyncTask skip this callback.
            ActivityChooseInstalledApp activity = this.activityRef.get();
            if (activity != null) {
                activity.appList.setVisibility(View.VISIBLE);
                activity.adapter.notifyDataSetChanged();
                activity.dotAnimator.cancel();
                activity.loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so onCreate must have looked up
            // loadingView and appList before calling execute.
            ActivityChooseInstalledApp activity = this.activityRef.get();
            if (activity != null) {
                activity.loadingView.setVisibility(View.VISIBLE);
                activity.postDotAnimation();
                activity.appList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_installed_app);
        // Read before the loader starts, because startDotAnimation builds its dotted strings from
        // this value.
        loadingMessage = getString(R.string.loading);
        loadingView = findViewById(R.id.choose_installed_app_loading);
        loadingText = findViewById(R.id.choose_installed_app_loading_text);
        appList = findViewById(R.id.choose_installed_app_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter(this);
        adapter.setAppInfos(appInfos);
        appList.setAdapter(adapter);
        // Started last, after the views and the adapter exist, because onPreExecute uses them
        // right away.
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt doInBackground and stops onPostExecute from running, so no
        // callback touches the views of the destroyed activity.
        loadTask.cancel(true);
        // dotAnimator is still null if startDotAnimation has not run yet.
        if (dotAnimator != null) {
            dotAnimator.cancel();
        }
        super.onDestroy();
    }

}
