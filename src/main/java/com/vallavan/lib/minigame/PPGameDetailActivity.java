/*
 * Shows a fixed three-row detail list for one game and runs the install flow behind its trial
 * button. start() puts the app id into the intent, and onCreate reads it back. onCreate loads
 * gameDetail from GameAwards.debugFakeData(); both the adapter rows and the trial button read from
 * it. The adapter uses each row's position as its view type, so rows 0, 1 and 2 get the info,
 * description and awards holders. The button launches the game if it is installed, installs an APK
 * already saved at the FileConfig path, or starts a download to that same path. On Android 8.0 and
 * later, when the app may not install packages, installApk keeps the file in pendingApkFile and
 * opens the settings screen; onActivityResult installs it once permission is present.
 */
package com.vallavan.lib.minigame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavan.lib.leto.LetoDownloader;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameAwards;
import com.vallavan.lib.minigame.view.holder.BaseGameViewHolder;
import com.vallavan.lib.minigame.view.holder.PPGameAwardsHolder;
import com.vallavan.lib.minigame.view.holder.PPGameDescHolder;
import com.vallavan.lib.minigame.view.holder.PPGameInfoHolder;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.MResource;

import java.io.File;

public class PPGameDetailActivity extends FragmentActivity {

    @Keep
    public static void start(Context context, String appId) {
        // A null context returns silently with no activity started.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PPGameDetailActivity.class);
        // The key "app_id" must match the one onCreate reads from the extras.
        intent.putExtra("app_id", appId);
        context.startActivity(intent);
    }

    private RecyclerView recyclerView;
    private TextView trialButton;

    private String appId;
    private GameAwards gameDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "R.layout.leto_pp_game_detail_activity"));

        TextView title = findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        recyclerView = findViewById(MResource.getIdByName(this, "R.id.list"));
        trialButton = findViewById(MResource.getIdByName(this, "R.id.trial"));

        Bundle extras = getIntent().getExtras();
        // Needs the activity to be started with extras, as start() does; getExtras() is
        // dereferenced without a check.
        appId = extras.getString("app_id");
        gameDetail = GameAwards.debugFakeData();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PPGameDetailAdapter());

        title.setTextSize(14);
        // The int overload of setText resolves the resource id to its string.
        title.setText(MResource.getIdByName(this, "R.string.pp_home_title"));

        trialButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Checks run in a fixed order: an empty URL shows a toast, an installed package is
                // launched, a saved APK is installed, and only otherwise is a download started.
                String downloadUrl = gameDetail.getApkUrl();
                if (TextUtils.isEmpty(downloadUrl)) {
                    Toast.makeText(PPGameDetailActivity.this, "下载连接异常", Toast.LENGTH_SHORT).show();
                    return true;
                }

                if (BaseAppUtil.isInstallApp(PPGameDetailActivity.this, gameDetail.getPackageName())) {
                    launchApp(gameDetail.getPackageName());
                    return true;
                }

                // Takes the last path segment and keeps it if it contains ".apk". Otherwise it
                // keeps at most the last 10 characters and appends ".apk". For example,
                // "download?id=1234567890123" becomes "4567890123.apk".
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                if (!fileName.contains(".apk")) {
                    if (fileName.length() > 10) {
                        fileName = fileName.substring(fileName.length() - 10);
                    }
                    fileName = fileName + ".apk";
                }

                // The saved file's path comes from the download URL. The download below writes to
                // the same path, so a later tap finds the finished file and installs it.
                String apkPath = FileConfig.getApkFilePath(PPGameDetailActivity.this, gameDetail.getApkUrl());
                File apkFile = new File(apkPath);
                if (apkFile.exists()) {
                    installApk(apkFile, fileName);
                    return true;
                }

                // Every listener callback is empty, so a finished download installs nothing by
                // itself. Installation happens on the next tap, through the apkFile.exists()
                // branch.
                LetoDownloader.download(PPGameDetailActivity.this, gameDetail.getApkUrl(), FileConfig.getApkFilePath(PPGameDetailActivity.this, gameDetail.getApkUrl()), new IDownloadListener() {
                    @Override
                    public void onProgressUpdate(int progress, long totalFileSize) {
                    }

                    @Override
                    public void onComplete(String complete) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(JumpError error, String msg) {
                    }
                });

                return true;
            }
        });
    }

    /**
     * Always shows three rows, and each row's view type is its position, so each row gets its own
     * holder class.
     */
    private class PPGameDetailAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((BaseGameViewHolder) viewHolder, i);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        public BaseGameViewHolder<GameAwards> createHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Only view types 0 to 2 return a holder; getItemCount() of 3 keeps viewType inside
            // that range.
            switch (viewType) {
                case 0:
                    return PPGameInfoHolder.create(PPGameDetailActivity.this, viewGroup, null);
                case 1: {
                    PPGameDescHolder holder = PPGameDescHolder.create(PPGameDetailActivity.this, viewGroup, null);
                    holder.setRefreshListener(new ClickGuard.GuardedOnClickListener() {
                        @Override
                        public boolean onClicked() {
                            return true;
                        }
                    });
                    return holder;
                }
                case 2:
                    return PPGameAwardsHolder.create(PPGameDetailActivity.this, viewGroup, null);
            }
            return null;
        }

        /**
         * Every row binds the same gameDetail object; the position tells the holder which row it
         * is drawing.
         */
        public void bindHolder(@NonNull BaseGameViewHolder<GameAwards> holder, int position) {
            holder.bind(gameDetail, position);
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }


    protected void installApk(File file, String saveFileName) {
        // Returns without a prompt if the file is gone, for example if it was deleted after the
        // click handler checked it.
        if (!file.exists()) {
            return;
        }
        // From API 26, installing needs the per-app "install unknown apps" permission. Without it,
        // the file is parked in pendingApkFile so it can be installed after the settings screen
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canRequestInstall(this)) {//Android 8.0新增了一项“允许安装未知来源应用”的权限
            Toast.makeText(this, "请开启安装应用权限", Toast.LENGTH_SHORT).show();
            requestInstallPermission(this);
            pendingApkFile = file;
        } else {
            BaseAppUtil.installApk(this, file);
        }
    }

    private File pendingApkFile;
    /**
     * Links startActivityForResult in requestInstallPermission to the requestCode check in
     * onActivityResult.
     */
    private int requestCodeInstall = 9;
    //开启权限
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestInstallPermission(Context context) {
        if (context == null) return;
        // Opens this package's own unknown-sources settings page. The cast to Activity holds
        // because the only caller passes this.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        ((Activity) context).startActivityForResult(intent, requestCodeInstall);
    }

    //是否拥有权限
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean canRequestInstall(Context context) {
        // Returns false for a null context, which the caller treats as permission missing.
        return context != null ? context.getPackageManager().canRequestPackageInstalls() : false;
    }

    /**
     * Installs the pending file only for this request code once the install permission is granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode is ignored; the permission is queried again, so the install runs only if
        // the user actually granted it.
        if (requestCode == requestCodeInstall && pendingApkFile != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && canRequestInstall(this)) {
            BaseAppUtil.installApk(this, pendingApkFile);
        }
    }

    private void launchApp(String packageName) {
        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which leads to the toast branch.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            Toast.makeText(this, "未安装", Toast.LENGTH_LONG).show();
        } else {
            startActivity(launchIntent);
        }
    }
}
