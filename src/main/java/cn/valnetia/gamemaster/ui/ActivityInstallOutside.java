/*
 * Turns a file URI from an intent into a local File through InstallHelper off the main thread,
 * shows the parsed package's icon, name, version and size, then installs it and offers "accel" and
 * "done" buttons once it is installed. If app initialization has not finished, onCreate only hands
 * the URI to AppCacheDir and closes. Otherwise control runs handleIntentUri, then onFileReady,
 * then loadApkInfo, then showInstallInfo. The install button leads to onInstallClick, and the
 * result comes back either through InstallResultCallback or through the EventBus observer matching
 * gamePackage. Every async result is posted back to the main thread before it touches views. The
 * static installing flag drops intents that arrive while a file is being prepared or installed.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.AppInitializer;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.data.ApkInfo;
import cn.valnetia.gamemaster.data.InstalledAppList;
import cn.valnetia.gamemaster.event.EventBus;
import cn.valnetia.gamemaster.event.EventObserverAdapter;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.tools.InstallHelper;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.ImageGameIcon;
import cn.valnetia.gamemaster.utils.ApkHelper;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonLog;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 安装外部游戏包
 */
public class ActivityInstallOutside extends ActivityBase {

    private static final String TAG = "ActivityInstallOutside";

    private static final String LOG_TAG = "GameInstall";

    /**
     * Static, so it is shared by every instance of this screen. While set, handleIntentUri ignores
     * new URIs. It is cleared when the file step ends, when installation completes, fails or is
     * backed out of, and in onDestroy.
     */
    private static volatile boolean installing;

    private View loadingLayout;
    private ImageView progressImage;
    private TextView loadingText;

    private View errorLayout;

    private ApkInfo apkInfo;
    private ImageGameIcon gameIcon;
    private TextView gameNameText;
    private TextView gameVersionText;
    private TextView gameSizeText;
    private View installButton;

    /**
     * Package name of the shown package, set by showApkInfo. The install observer compares against
     * it, and startAccel looks the game up by it.
     */
    private String gamePackage;

    private View accelButton;
    private View doneButton;

    /**
     * The shown package file and its parsed info. InstallResultCallback reads both when the
     * installer reports status 0, to redraw the info view.
     */
    private File apkFile;

    /**
     * Created in onCreate but registered only in onInstallClick. It is removed when its package
     * matches, on install failure or status 0, and in onDestroy.
     */
    private EventObserverAdapter installListener;
    /**
     * Installed-app events for any other package are ignored, and the observer stays registered
     * until the matching package arrives.
     */
    private void createInstallListener() {
        installListener = new EventObserverAdapter() {
            @Override
            public void onDataChanged(InstalledAppList.InstalledInfo installedInfo) {
                CommonLog.debug(LOG_TAG, "onAppInstalled app=" + installedInfo.getLabel());
                if (TextUtils.equals(gamePackage, installedInfo.getPackageName())) {
                    installing = false;
                    InstallHelper.reportInstallResult("success", "");
                    showInstallDone();
                    EventBus.getInstance().removeObserver(installListener);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the INIT_COMPLETED_AFTER_SERVICE_CONNECTED state lets the screen build. Any earlier
        // state stores the intent's URI with AppCacheDir.setOutsideFileUri and finishes without
        // showing UI.
        AppInitializer.InitState state = AppInitializer.InitStateHolder.getState();
        CommonLog.debug(LOG_TAG, String.format("%s onCreate uri=%s, state=%s",
                TAG, getIntent().getData(), state));
        if (state != AppInitializer.InitState.INIT_COMPLETED_AFTER_SERVICE_CONNECTED) {
            CommonLog.warn(LOG_TAG, "setOutsideFileUri and return" + AppMain.getContext());
            AppCacheDir.setOutsideFileUri(getIntent().getData());
            finish();
            return;
        }

        // initView must run before handleIntentUri, because the file callback ends in view
        // updates. initView also starts the "preload" spinner.
        setContentView(R.layout.activity_install_outside);
        initView();
        createInstallListener();
        handleIntentUri(this, getIntent(), "onCreate");

        logShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CommonLog.debug(LOG_TAG, "onDestroy");
        // The flag is static, so a destroyed screen must clear it or the next instance would
        // ignore every URI.
        installing = false;
        if (installListener != null) {
            EventBus.getInstance().removeObserver(installListener);
        }
    }

    /**
     * A new URI delivered to a live screen goes through the same path as onCreate. It is dropped
     * while installing is set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonLog.debug(LOG_TAG, String.format("%s onNewIntent", TAG));
        handleIntentUri(this, intent, "newIntent");
    }

    public static void launch(@NonNull Activity from, Uri fileUri) {
        Intent intent = new Intent(from, ActivityInstallOutside.class);
        intent.setData(fileUri);
        from.startActivity(intent);
    }

    /**
     * Static, so the async callback captures only a WeakReference and not the activity itself.
     * installing is set before the request starts, so a second intent arriving before onFileReady
     * runs returns early. A null URI returns without setting the flag.
     */
    private static void handleIntentUri(@NonNull final ActivityInstallOutside context, Intent intent, String from) {
        if (installing) {
            return;
        }
        CommonLog.debug(LOG_TAG, String.format("asyncGetFileFromUri from=%s, action=%s", from, intent.getAction()));
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        final WeakReference<ActivityInstallOutside> self = new WeakReference<>(context);
        installing = true;
        InstallHelper.getFileFromUriAsync(context.getApplicationContext(), uri, new InstallHelper.FileCallback() {
            private void notifyOuter(WeakReference<ActivityInstallOutside> weakReference, boolean isSuccess, File file) {
                ActivityInstallOutside.onFileReady(weakReference, isSuccess, file);
            }

            @Override
            public void onFileReady(boolean isSuccess, File file) {
                // Whatever thread delivers the file, the rest of the work, including view updates,
                // is posted to the main thread.
                MainThreadHandler.getInstance().post(() -> notifyOuter(self, isSuccess, file));
            }
        });
    }

    private static void logShow() {
        SensorsStatistic.trackEventWhenReady("app_installation_show");
    }

    private static void logClick(String buttonName) {
        SensorsStatistic.trackEventWhenReady("app_installation_click", "button_name", buttonName);
    }

    /**
     * The flag is cleared before checking the activity, so it is reset even when the screen is
     * already gone. A failed file step is reported as "fail"/"decompression".
     */
    private static void onFileReady(final WeakReference<ActivityInstallOutside> self, boolean isSuccess, File apkFile) {
        installing = false;
        ActivityInstallOutside context = self.get();
        if (UiUtils.isActivityGone(context)) {
            CommonLog.debug(LOG_TAG, "onGetFile activity is null");
            return;
        }
        if (isSuccess) {
            context.loadApkInfo(apkFile);
        } else {
            InstallHelper.reportInstallResult("fail", "decompression");
            context.showError();
        }
    }

    /**
     * Called from obtainInfoAsync's callback. installing stays set until the posted onApkInfoReady
     * runs on the main thread.
     */
    private void onApkFileExtracted(File apkFile, ApkInfo apkInfo) {
        installing = true;
        MainThreadHandler.getInstance().post(() -> onApkInfoReady(apkInfo, apkFile));
    }

    private void onApkInfoReady(ApkInfo apkInfo, File apkFile) {
        ActivityInstallOutside.installing = false;
        showInstallInfo(apkInfo, apkFile);
    }

    /**
     * ActivityMain is launched first in every case. If the package is not a known game, the method
     * returns without finishing, so this screen stays open. Acceleration is requested only when
     * the current main activity is an ActivityMain, tagged with the source
     * "install_complete_page".
     */
    private void startAccel() {
        UiUtils.launchActivity(this, ActivityMain.class);
        AppInfo info = GameManager.getInstance().getGameByPackage(gamePackage);
        if (info == null) {
            CommonLog.warn(LOG_TAG, "Start accel, but game is null.");
            return;
        }
        CommonLog.debug(LOG_TAG, "Start accel, game: " + info.getAppLabel());
        AccelGame game = info.getAccelGame();
        Activity activity = ActivityBase.getActivityMain();
        if (activity instanceof ActivityMain) {
            ((ActivityMain) activity).accelerateGame(game.gameUid, "install_complete_page");
        }
        finish();
    }

    /**
     * Maps installer status codes to UI on the main thread: 1 shows done, -1 reports
     * "fail"/"other" and shows the error, 2 shows the installing spinner, and 0 drops the observer
     * and returns to the info view. Any other code does nothing. For status 1 the observer is left
     * registered.
     */
    private class InstallResultCallback implements InstallHelper.InstallCallback {
        private void onInstallStatus(int status) {
            switch (status) {
                case 1:
                    showInstallDone();
                    break;
                case -1:
                    installing = false;
                    EventBus.getInstance().removeObserver(installListener);
                    InstallHelper.reportInstallResult("fail", "other");
                    showError();
                    break;
                case 2:
                    showLoading(R.string.activity_install_outside_installing);
                    break;
                case 0:
                    installing = false;
                    EventBus.getInstance().removeObserver(installListener);
                    showInstallInfo(apkInfo, apkFile);
                    break;
            }
        }

        @Override
        public void onInstallResult(final int status) {
            MainThreadHandler.getInstance().post(() -> onInstallStatus(status));
        }
    }

    private void onAccelClick(View view) {
        logClick("accel");
        startAccel();
    }

    private void onDoneClick(View view) {
        logClick("done");
        finish();
    }

    /**
     * When checkPendingInstall returns true, a permission request was made and nothing is
     * installed; the user has to press install again. Without storage permission, a settings
     * dialog is shown instead. The observer is added before the install starts, so an installed
     * event that arrives early is not missed.
     */
    private void onInstallClick(File apkFile, View view) {
        logClick("installation");
        boolean permissionRequested = InstallHelper.checkPendingInstall();
        if (permissionRequested) {
            CommonLog.debug(LOG_TAG, "install outside pkg file: request install permission");
            return;
        }
        if (!PermissionsManager.hasStoragePermissions(this)) {
            PermissionsManager.showPermissionSettingDialog(this, false);
            CommonLog.debug(LOG_TAG, "install outside pkg file: request storage permission");
            return;
        }

        installing = true;
        // 监听应用安装完成事件
        EventBus.getInstance().addObserver(installListener);

        showLoading(R.string.activity_install_outside_installing);

        InstallHelper.installOutsidePackage(this, apkFile, new InstallResultCallback());
    }

    /**
     * The check is case-sensitive. "game.apk" is parsed synchronously on the main thread, while
     * "game.APK" or any other name goes to obtainInfoAsync and arrives later through
     * onApkFileExtracted. A null or missing file shows the error layout.
     */
    private void loadApkInfo(File srcFile) {
        if (srcFile == null || !srcFile.exists()) {
            showError();
            return;
        }
        String fileName = srcFile.getName();

        CommonLog.debug(LOG_TAG, "getApkInfo fileName=" + fileName);

        if (fileName.endsWith(".apk")) {
            showInstallInfo(ApkHelper.parseApkInfo(this.getApplicationContext(), srcFile), srcFile);
        } else {
            InstallHelper.obtainInfoAsync(this.getApplicationContext(), srcFile,
                    info -> onApkFileExtracted(srcFile, info));
        }
    }

    /**
     * A null ApkInfo, from either parse path, shows the error and reports "fail"/"decompression".
     */
    private void showInstallInfo(ApkInfo apkInfo, File apkFile) {
        CommonLog.debug(LOG_TAG, "toInstallUI");
        if (apkInfo == null) {
            CommonLog.warn(LOG_TAG, "Async get apk info fail, apkInfo is null");
            showError();
            InstallHelper.reportInstallResult("fail", "decompression");
            return;
        }
        showApkInfo(apkInfo, apkFile);
    }

    /**
     * Stores apkFile, apkInfo and gamePackage for later callbacks. The size text comes from the
     * file's byte length via FileUtils.formatSize. The click listener captures this apkFile
     * argument, not the field.
     */
    private void showApkInfo(ApkInfo apkInfo, File apkFile) {
        hideLoading();
        this.apkFile = apkFile;
        this.apkInfo = apkInfo;
        this.gamePackage = apkInfo.packageName;
        gameIcon.setImageDrawable(apkInfo.icon);
        gameNameText.setText(apkInfo.appName);
        gameVersionText.setText(apkInfo.versionName);
        gameSizeText.setText(FileUtils.formatSize(apkFile.length()));
        installButton.setVisibility(View.VISIBLE);
        CommonLog.info(LOG_TAG, "Async get apk info success, game is " + apkInfo.packageName);
        installButton.setOnClickListener(view -> onInstallClick(apkFile, view));
    }

    /**
     * Leaves the install button and the rotation animation untouched; it only swaps which layout
     * is visible.
     */
    private void showError() {
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoading(@StringRes int resId) {
        CommonLog.debug(LOG_TAG, "startLoadingAnim");
        // One full turn about the image's centre every 1000 ms, with repeat count -1 meaning it
        // repeats without end until hideLoading clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(1000L);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        progressImage.startAnimation(rotateAnimation);
        loadingText.setText(resId);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressImage.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Also clears installing, because both the installer's status 1 and the observer reach this
     * method. The install button is replaced by the accel and done buttons.
     */
    private void showInstallDone() {
        installing = false;
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);
        accelButton.setVisibility(View.VISIBLE);
        accelButton.setOnClickListener(this::onAccelClick);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void initView() {
        loadingLayout = findViewById(R.id.layout_loading);
        progressImage = findViewById(R.id.iv_progress_anim);
        loadingText = findViewById(R.id.tv_loading);
        errorLayout = findViewById(R.id.layout_error);
        gameIcon = findViewById(R.id.install_game_icon);
        gameNameText = findViewById(R.id.activity_install_outside_game_name);
        gameVersionText = findViewById(R.id.activity_install_outside_game_version);
        gameSizeText = findViewById(R.id.activity_install_outside_game_size);
        installButton = findViewById(R.id.install_outside_install);
        accelButton = findViewById(R.id.install_outside_accel);
        doneButton = findViewById(R.id.install_outside_done);
        showLoading(R.string.activity_install_outside_preload);
    }
}
