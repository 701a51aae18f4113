/*
 * Runs a chain of gate steps that must all pass before a card-marker overlay for the target game
 * package can start, and reports each run's outcome through one ResultCallback. start saves the
 * game and source on the singleton and posts TutorialStep to the main thread. Each step then
 * either hands over with runStep(activity, nextStep(), callback) or stops with onResult(false, a
 * Reason constant); the full order is Tutorial, Login, PayWall, SystemSupport,
 * FileManagePermission when file-manage mode applies, PermissionCheck, ConfigCopy and Done. If
 * overlay permission, storage access or the card list is missing, PermissionCheckStep opens a
 * PermissionDialog where the user can fix them, download the cards and restart the chain.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.CenteredDialog;
import cn.valnetia.gamemaster.download.PermissionHelper;
import cn.valnetia.gamemaster.download.permissions.AllFilesAccessPermission;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.paywall.PaywallHelper;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.hearthstonemarkerkotlin.Card;
import com.brisario.hearthstonemarkerkotlin.HearthStoneDeckDataManager;
import com.brisario.hearthstonemarkerkotlin.Utils;
import com.brisario.viewcommon.utils.ExternalStorageUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.Reporter;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.HttpRequests;
import com.dalvolin.common.net.ResponseHandler;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * 炉石传说插件
 */
public class HearthStoneMarker {
    private static final String logTag = "DalvolinHsMarker";
    /**
     * Name of the bundled asset that is copied into the game's files folder, and also the name of
     * the file it is copied to there.
     */
    private static final String configFileName = "log.config";
    /**
     * Package name of the target game, used for data paths, for the directory-name match on the
     * granted tree, and for the per-package storage permission.
     */
    public static final String hearthstonePackage = "com.blizzard.wtcg.hearthstone";
    /**
     * Card list endpoint fetched by requestDeckSync; its JSON body is parsed as List<Card>.
     */
    private static final String cardsUrl = "https://api.hearthstonejson.com/v1/latest/zhCN/cards.json";

    /**
     * Each pass through the chain ends in onResult: true only from DoneStep, false with a Reason
     * constant from the step that stopped. The same callback object is handed to PermissionDialog,
     * so a restart from the dialog reports to it again.
     */
    public interface ResultCallback {
        /**
         * 调用结果通知
         * @param success 是否成功
         * @param reason 若不成功，说明原因{@link Reason}
         */
        void onResult(boolean success,  @Nullable String reason);
    }
    /**
     * game and source are written by start and read later by TutorialStep and PermissionCheckStep;
     * because there is one shared instance, they always hold the values from the latest start
     * call.
     */
    private DisplayGame game;
    /**
     * Dialog that is open right now, or null. showPermissionDialog redraws it, and its dismiss
     * listener clears this field.
     */
    private PermissionDialog dialog;
    private String source;

    /**
     * A null step does nothing and never calls the callback. No step shown here reaches this with
     * null, because DoneStep is the only step whose nextStep returns null, and its execute never
     * calls nextStep.
     */
    private void runStep(Activity activity, @Nullable MarkerStep step, @NonNull ResultCallback callback) {
        if (step != null) {
            step.execute(activity, callback);
        }
    }

    /**
     * A step passes control by calling runStep with nextStep(), which builds a new step object on
     * every call. Most subclasses are inner classes, so they can read game, source and dialog from
     * the singleton.
     */
    public abstract static class MarkerStep {
        /**
         * 获取下一个步骤
         * @return null表示完成（接下来调用{@link ResultCallback#onResult(boolean, String)}）
         */
        @Nullable
        abstract MarkerStep nextStep();

        abstract void execute(Activity activity, @NonNull ResultCallback callback);
    }

    /**
     * Last step of the chain; it reports success with a null reason.
     */
    private static class DoneStep extends MarkerStep {
        @Nullable
        @Override
        MarkerStep nextStep() {
            return null;
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            callback.onResult(true,  null);
        }
    }

    /**
     * Response handler for the card download. It forwards the outcome to DeckSyncListener and
     * saves the parsed card list.
     */
    private static class DeckSyncRequest extends ResponseHandler {
        public interface DeckSyncListener {
            void onSuccess();
            void onFailure();
        }
        private final DeckSyncListener listener;
        DeckSyncRequest(@Nullable Reporter reporter, int statusCodeMin, int statusCodeMax, DeckSyncListener listener) {
            super(reporter, statusCodeMin, statusCodeMax);
            this.listener = listener;
        }

        @Override
        protected String getName() {
            return null;
        }

        /**
         * Every call here counts as a failed sync for the listener, whatever the status code is.
         */
        @Override
        protected void handleResult(int httpResultCode, @Nullable byte[] data) {
            if (listener != null) {
                listener.onFailure();
            }
        }

        @Override
        protected void onSuccess4(int httpResultCode, @NonNull final byte[] data) {
            // Only 200, 201 and 202 count as success; any other code passed to this method goes to
            // handleResult and counts as a failure.
            if (httpResultCode == HttpURLConnection.HTTP_ACCEPTED
                    || httpResultCode == HttpURLConnection.HTTP_OK
                    || httpResultCode == HttpURLConnection.HTTP_CREATED) {
                if (listener != null) {
                    listener.onSuccess();
                }
                // The body becomes a String in the platform default charset. The TypeToken keeps
                // the generic List<Card> type for Gson. The result replaces the manager's card
                // list, and PermissionCheckStep and showPermissionDialog check that list for being
                // non-empty.
                List<Card> cardList = GsonUtils.parseJsonType(new String(data), new TypeToken<List<Card>>(){}.getType());
                HearthStoneDeckDataManager.getInstance().setCardList(cardList);
            } else {
                handleResult(httpResultCode, data);
            }
        }
    }

    /**
     * Holder-class idiom: INSTANCE is created the first time getInstance touches InstanceHolder,
     * and JVM class initialization makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final HearthStoneMarker INSTANCE = new HearthStoneMarker();
        static HearthStoneMarker getInstance() {
            return INSTANCE;
        }
    }

    public static HearthStoneMarker getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Puts the config asset into the game's files folder unless a file of that name is already
     * there, then moves on to DoneStep. Each failure shows a toast with its own negative number
     * and reports a matching Reason.
     */
    private class ConfigCopyStep extends MarkerStep {
        /**
         * Creates a new text/plain document in docDir and streams the asset into it through the
         * content resolver, 5 KB (5120 bytes) per read. It returns false if the document cannot be
         * created, if there is no AssetManager, or if an IOException occurs. It is only called
         * after findFile has found no existing config.
         */
        private boolean copyConfigFromDocument(Activity activity, @NonNull DocumentFile docDir) {
            DocumentFile docFile = docDir.createFile("text/plain", configFileName);
            if (docFile == null) {
                return false;
            }
            try {
                OutputStream os = activity.getContentResolver().openOutputStream(docFile.getUri());
                AssetManager assetManager = activity.getAssets();
                InputStream is = (assetManager != null) ?  assetManager.open(configFileName) : null;
                if (is != null) {
                    byte[] buffer = new byte[5 * 1024];
                    int readSize;
                    while( (readSize = is.read(buffer)) != -1 ) {
                        os.write(buffer, 0 , readSize);
                    }
                    os.flush();
                    os.close();
                    is.close();
                    return true;
                }
            }catch (IOException e) {
                return false;
            }
            return false;
        }

        /**
         * Writes the asset over destFile (append is false) and creates the file first if it is
         * missing. It reads in 1 MiB chunks (1 << 20 = 1,048,576 bytes). Any exception gives
         * false.
         */
        private boolean copyConfigToFile(@NonNull File destFile) {
            try {
                InputStream input = FileUtils.openAsset(AppContextProvider.getContext(), configFileName);
                if(!destFile.exists()) {
                    destFile.createNewFile();
                }
                OutputStream os = new FileOutputStream(destFile, false);
                byte[] buffer = new byte[1 << 20];
                int n;
                while((n = input.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
                input.close();
                os.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Nullable
        @Override
        MarkerStep nextStep() {
            return new DoneStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            // Two branches, depending on Utils.useFileManagePermission: direct java.io.File access
            // under the package data path, or Storage Access Framework DocumentFiles built from
            // the granted tree Uri.
            if (Utils.useFileManagePermission()) {
                String rootPath = ExternalStorageUtil.getDataFilePath(hearthstonePackage);
                File root = new File(rootPath);
                // In this branch the data directory is never created; if it is missing, the step
                // fails with toast code -5.
                if (!root.exists()) {
                    ToastUtil.showShortToast(AppContextProvider.getContext().getString(
                            R.string.hearthstone_marker_permission_dialog_config_synchronize_fail, String.valueOf(-5)));
                    callback.onResult(false, Reason.ROOT_NOT_EXISTS);
                    return;
                }
                File files = new File( rootPath + "/files");
                // The files subfolder must also exist already (code -6). The document branch
                // creates it instead.
                if(!files.exists()) {
                    ToastUtil.showShortToast(AppContextProvider.getContext().getString(
                            R.string.hearthstone_marker_permission_dialog_config_synchronize_fail, String.valueOf(-6)));
                    callback.onResult(false, Reason.FILES_NOT_EXISTS);
                    return;
                }
                File config = new File(files, configFileName);
                // A config file that already exists is left untouched and the chain carries on;
                // only a missing one is copied (code -7 if copying fails).
                if (config.exists()) {
                    runStep(activity, nextStep(), callback);
                    return;
                }
                if (copyConfigToFile(config)) {
                    runStep(activity, nextStep(), callback);
                } else {
                    ToastUtil.showShortToast(AppContextProvider.getContext().getString(
                            R.string.hearthstone_marker_permission_dialog_config_synchronize_fail, String.valueOf(-7)));
                    callback.onResult(false, Reason.COPY_FAIL);
                }
            } else {
                // Document branch: the tree Uri for the package data location is turned into a
                // DocumentFile. A null result stops the chain with code -1.
                Uri hsDataDir = ExternalStorageUtil.getDataUri(hearthstonePackage);
                DocumentFile documentFile = DocumentFile.fromTreeUri(AppContextProvider.getContext(), hsDataDir);
                DalvolinLog.info(logTag, String.format("hsDataDir=%s, document file:%s", hsDataDir, documentFile != null ? documentFile.getUri() : "XX"));
                if (documentFile == null) {
                    ToastUtil.showShortToast(AppContextProvider.getContext().getString(
                            R.string.hearthstone_marker_permission_dialog_config_synchronize_fail, String.valueOf(-1)));
                    callback.onResult(false, Reason.DOCUMENT_FILE_NULL);
                    return;
                }
                DocumentFile hearthstoneDir = null;
                // If the granted tree already points at the package directory (its Uri text
                // contains the package name), that tree is used as is. Otherwise the package
                // directory is looked up as a child of the tree and created if it is missing, and
                // code -4 is reported if that still fails.
                if (documentFile.getUri() != null &&documentFile.getUri().toString().contains(hearthstonePackage)) {
                    hearthstoneDir = documentFile;
                } else {
                    // 在选择的目录下没找到
                    hearthstoneDir = documentFile.findFile(hearthstonePackage);
                    if(hearthstoneDir == null) {
                        // 没创建，则创建目录
                        hearthstoneDir = documentFile.createDirectory(hearthstonePackage);
                    }
                    if (hearthstoneDir == null) {
                        ToastUtil.showShortToast(AppContextProvider.getContext().getString(
                                R.string.hearthstone_marker_permission_dialog_config_synchronize_fail, String.valueOf(-4)));
                        callback.onResult(false, Reason.HEARTHSTONE_DIR_NULL);
                        return;
                    }
                }
                // The files folder is found or created under the package directory; if it cannot
                // be created, the step fails with code -2.
                DocumentFile filesDir = hearthstoneDir.findFile("files");
                if(filesDir == null) {
                    filesDir = hearthstoneDir.createDirectory("files");
                    if (filesDir == null) {
                        ToastUtil.showShortToast(AppContextProvider.getContext().getString(
                                R.string.hearthstone_marker_permission_dialog_config_synchronize_fail, String.valueOf(-2)));
                        callback.onResult(false, Reason.FILES_NULL);
                        return;
                    }
                }
                // Same rule as the File branch: an existing config skips the copy, and a failed
                // copy reports code -3.
                DocumentFile configFile = filesDir.findFile(configFileName);
                if (configFile != null) {
                    runStep(activity, nextStep(), callback);
                    return;
                }
                if (copyConfigFromDocument(activity, filesDir)) {
                    runStep(activity, nextStep(), callback);
                } else {
                    ToastUtil.showShortToast(AppContextProvider.getContext().getString(
                            R.string.hearthstone_marker_permission_dialog_config_synchronize_fail, String.valueOf(-3)));
                    callback.onResult(false, Reason.COPY_FAIL);
                }
            }
        }
    }

    /**
     * Passes only when overlay permission, storage access and a non-empty card list are all
     * present. Otherwise it opens PermissionDialog, records it in dialog, and reports NOT_POWER at
     * once while the dialog stays open; the dialog's start button reruns the whole chain.
     */
    private class PermissionCheckStep extends MarkerStep {

        @Nullable
        @Override
        MarkerStep nextStep() {
            return new ConfigCopyStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            final boolean overlayGranted = PermissionsManager.canDrawOverlays(activity.getApplicationContext());
            final boolean dataGranted = checkStorageAccess();

            List<Card> cardList = HearthStoneDeckDataManager.getInstance().getCardList();
            boolean cardExisted = cardList != null && !cardList.isEmpty();
            if (overlayGranted && dataGranted && cardExisted) {
                runStep(activity, nextStep(), callback);
            } else {
                HearthStoneMarker.this.dialog = PermissionDialog.show(activity, game, overlayGranted, dataGranted, cardExisted, callback);
                // The field is cleared only if it still refers to this dialog, so dismissing an
                // older dialog after a newer one was shown leaves the newer reference in place.
                HearthStoneMarker.this.dialog.setOnDismissListener(d -> {
                    if (HearthStoneMarker.this.dialog == d) {
                        HearthStoneMarker.this.dialog = null;
                    }
                });
                callback.onResult(false, Reason.NOT_POWER);
            }
        }
    }

    /**
     * Which check runs follows the same Utils.useFileManagePermission switch as ConfigCopyStep:
     * all-files access in file mode, otherwise the per-package data permission. PermissionDialog
     * also calls this through the singleton.
     */
    private boolean checkStorageAccess() {
        if (Utils.useFileManagePermission()) {
            return AllFilesAccessPermission.hasAllFilesAccess();
        } else {
            return PermissionHelper.hasDataPermission(AppContextProvider.getContext(), hearthstonePackage);
        }
    }

    /**
     * Runs only in file-manage mode. If the permission is still needed, the step does not continue
     * on its own. It registers an observer and waits for AllFilesAccessPermission to report a
     * result; true continues the chain, false reports FILE_MANAGE_PERMISSION_FAILED.
     */
    private class FileManagePermissionStep extends MarkerStep {

        @Nullable
        @Override
        MarkerStep nextStep() {
            return new PermissionCheckStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            if (AllFilesAccessPermission.needsFilePermission(activity)) {
                AllFilesAccessPermission.PermissionResultListener permissionResultListener = new AllFilesAccessPermission.PermissionResultListener() {
                    @Override
                    public void onResult(int requestCode, boolean result) {
                        DalvolinLog.debug(logTag, String.format("onAllFilePermissionResult requestCode:%s, result:%s", requestCode, result));
                        if (result) {
                            runStep(activity, nextStep(), callback);
                        } else {
                            callback.onResult(false, Reason.FILE_MANAGE_PERMISSION_FAILED);
                        }
                        // The observer unregisters itself after handling a result, so a later
                        // report does not run the chain again through this step.
                        AllFilesAccessPermission.getInstance().unregisterObserver(this);
                    }
                };
                AllFilesAccessPermission.getInstance().registerObserver(permissionResultListener);
            } else {
                runStep(activity, nextStep(), callback);
            }
        }
    }
    /**
     * Stops with SYSTEM_NOT_SUPPORT unless DalvolinEnvUtils.isSupported() is true.
     */
    private class SystemSupportStep extends MarkerStep {

        @Nullable
        @Override
        MarkerStep nextStep() {
            // In file-manage mode the all-files permission step comes before PermissionCheckStep;
            // otherwise PermissionCheckStep runs next.
            return Utils.useFileManagePermission() ? new FileManagePermissionStep() : new PermissionCheckStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            if (DalvolinEnvUtils.isSupported()) {
                runStep(activity, nextStep(), callback);
            } else {
                callback.onResult(false, Reason.SYSTEM_NOT_SUPPORT);
            }
        }
    }

    /**
     * PaywallHelper decides whether the paywall is shown and delivers a Boolean result
     * asynchronously; only true lets the chain continue to SystemSupportStep.
     */
    private class PayWallStep extends MarkerStep {

        @Nullable
        @Override
        MarkerStep nextStep() {
            return new SystemSupportStep();
        }

        private void onPayWallResult(Activity activity, ResultCallback callback, Boolean result) {
            if (result) {
                runStep(activity, nextStep(), callback);
            } else {
                callback.onResult(false, Reason.PAY_WALL);
            }
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            int productId = 7;
            PaywallHelper.showPaywallIfNeeded(activity, productId, result -> {
                onPayWallResult(activity, callback, result);
            });
        }
    }

    /**
     * When no account is logged in, the step calls LoginNavigator.cancelLogin with the activity
     * and stops with UNLOGIN; otherwise it moves on to PayWallStep.
     */
    private class LoginStep extends MarkerStep {

        @Nullable
        @Override
        MarkerStep nextStep() {
            return new PayWallStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            if (!AccountManager.isLoggedIn()) {
                LoginNavigator.cancelLogin(activity);
                callback.onResult(false, Reason.UNLOGIN);
            } else {
                runStep(activity, nextStep(), callback);
            }
        }
    }

    /**
     * On the first run it opens the tutorial and stops with TO_TUTORIAL. The shown flag is saved
     * before reporting, so the next start skips the tutorial and goes on to LoginStep.
     */
    private class TutorialStep extends MarkerStep {

        @Nullable
        @Override
        MarkerStep nextStep() {
            return new LoginStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            AppSettings settings = AppSettings.getInstance();
            final boolean tutorialDone = settings.isMarkerTutorialShown();
            if (!tutorialDone) {
                HearthstoneMarkerHelper.openTutorial(activity, game, source);
                settings.markMarkerTutorialShown();
                callback.onResult(false, Reason.TO_TUTORIAL);
            } else {
                runStep(activity, nextStep(), callback);
            }

        }
    }

    /**
     * Every run, including restarts from the dialog's start button, begins at TutorialStep.
     */
    private void runFirstStep(Activity activity, ResultCallback callback) {
        runStep(activity, new TutorialStep(), callback);
    }

    /**
     * Reads the three conditions again and redraws the dialog that is open. It does nothing if the
     * activity is gone or no dialog is open.
     */
    private void showPermissionDialog(Activity activity) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (dialog == null) {
            return;
        }
        final boolean overlayGranted = PermissionsManager.canDrawOverlays(activity.getApplicationContext());
        final boolean dataGranted = checkStorageAccess();
        List<Card> cardList = HearthStoneDeckDataManager.getInstance().getCardList();
        boolean cardExisted = cardList != null && !cardList.isEmpty();
        dialog.refreshViews(activity, overlayGranted, dataGranted, cardExisted);
    }

    /**
     * The refresh is posted to the main thread because it changes dialog views; for example, it
     * can run after the user comes back from a settings screen.
     */
    public void checkPermissions(@Nullable Activity activity) {
        MainThreadHandler.getInstance().post(() -> showPermissionDialog(activity));
    }

    /**
     * The fields are set before the post, so steps that run later see them. A second start before
     * the first posted run executes replaces game and source for both runs.
     */
    public void start(Activity activity, @NonNull DisplayGame game, String source, ResultCallback callback) {
        this.game =  game;
        this.source = source;
        MainThreadHandler.getInstance().post(() -> runFirstStep(activity, callback));
    }

    /**
     * Shows three requirement rows: overlay permission, storage access and card sync. Each row
     * shows either a button to fix the requirement or a check icon. The start button works only
     * when all three are met.
     */
    public static class PermissionDialog extends CenteredDialog {
        private final DisplayGame game;
        private final ResultCallback callback;
        private final TextView goAlertSettingView;
        private final View alertPermissionIcon;
        private final TextView storageSettingView;
        private final View storagePermissionIcon;
        private final TextView deckSyncButton;
        private final View deckSyncIcon;
        private final TextView startButton;
        private final RelativeLayout loadingLayout;
        private final ImageView loadingIcon;
        private ObjectAnimator rotationAnimator;

        /**
         * Finds the views in the layout and then draws them once from the states passed in.
         */
        public PermissionDialog(@NonNull Activity activity, DisplayGame game,
                                final boolean overlayGranted, final boolean dataGranted,
                                boolean cardExisted, ResultCallback callback) {
            super(activity, R.style.AppMainPageDialogTheme);
            setContentView(R.layout.dialog_hearth_stone_permission);
            this.game = game;
            this.callback = callback;
            goAlertSettingView = findViewById(R.id.tv_go_alert_setting);
            alertPermissionIcon = findViewById(R.id.iv_has_alert_permission);
            storageSettingView = findViewById(R.id.tv_go_storage_setting);
            storagePermissionIcon = findViewById(R.id.iv_has_storage_permission);
            deckSyncButton =  findViewById(R.id.tv_hs_deck_synchronize);
            deckSyncIcon = findViewById(R.id.iv_has_synchronize_deck);
            startButton = findViewById(R.id.start_hearth_stone_marker_btn);
            loadingLayout = findViewById(R.id.layout_sync_loading);
            loadingIcon = findViewById(R.id.iv_sync_loading);

            refreshViews(activity, overlayGranted, dataGranted, cardExisted);
        }

        /**
         * Only the close icon gets its click listener here. The caller adds the dismiss listener
         * that clears HearthStoneMarker.dialog.
         */
        public static PermissionDialog show(Activity activity, DisplayGame game,
                                            boolean overlayGranted, boolean dataGranted,
                                            boolean cardExisted, ResultCallback callback) {
            PermissionDialog dialog = new PermissionDialog(activity, game, overlayGranted, dataGranted, cardExisted, callback);
            dialog.findViewById(R.id.iv_close).setOnClickListener(v -> {
                dialog.dismiss();
            });
            dialog.show();
            return dialog;
        }

        /**
         * Both listener callbacks stop the spinner, hide the loading layout, read overlay and
         * storage access again, and redraw the dialog with the card state set to true on success
         * or false on failure. Failure also shows a toast.
         */
        private void requestDeckSync(Activity activity) {
            DeckSyncRequest.DeckSyncListener listener = new DeckSyncRequest.DeckSyncListener() {
                @Override
                public void onSuccess() {
                    stopRotation();
                    final boolean overlayGranted = PermissionsManager.canDrawOverlays(AppMain.getContext());
                    final boolean dataGranted = HearthStoneMarker.getInstance().checkStorageAccess();
                    loadingLayout.setVisibility(View.GONE);
                    deckSyncIcon.setVisibility(View.VISIBLE);
                    refreshViews(activity, overlayGranted, dataGranted, true);
                }

                @Override
                public void onFailure() {
                    ToastUtil.showStringResToast(R.string.hearthstone_marker_permission_dialog_deck_synchronize_fail);
                    stopRotation();
                    final boolean overlayGranted = PermissionsManager.canDrawOverlays(AppMain.getContext());
                    final boolean dataGranted = HearthStoneMarker.getInstance().checkStorageAccess();
                    loadingLayout.setVisibility(View.GONE);
                    deckSyncButton.setVisibility(View.VISIBLE);
                    refreshViews(activity, overlayGranted, dataGranted, false);
                }
            };
            // Sends a GET to the card list endpoint with DeckSyncRequest as the response handler.
            HttpRequests.get(null, new DeckSyncRequest(null,0, 0, listener), cardsUrl);
        }

        /**
         * One full turn takes 1000 ms, repeated forever at a constant speed. The five evenly
         * spaced keyframes (0 to 360 degrees) give 250 ms per quarter turn. Each sync click makes
         * a new animator and stores it in this field.
         */
        private void startRotation() {
            rotationAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 90f, 180f, 270f, 360f);
            rotationAnimator.setDuration(1000);
            rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.start();
        }

        /**
         * Only the animator stored last is cancelled, and only if it is still running.
         */
        private void stopRotation() {
            if (rotationAnimator != null && rotationAnimator.isRunning()) {
                rotationAnimator.cancel();
            }
        }
        /**
         * Called from the constructor, after each sync result and from showPermissionDialog. It
         * sets click listeners again on every call. A settings link is shown only when its
         * permission is missing, and the matching check icon only when it is granted.
         */
        private void refreshViews(Activity activity, final boolean overlayGranted, final boolean dataGranted, boolean cardSynchronized) {
            goAlertSettingView.setVisibility(overlayGranted ? View.GONE : View.VISIBLE);
            if (!overlayGranted) {
                goAlertSettingView.setOnClickListener(v ->
                        PermissionsManager.openOverlaySettings(activity)
                );
            }
            alertPermissionIcon.setVisibility(overlayGranted ? View.VISIBLE : View.GONE);

            storageSettingView.setVisibility(dataGranted ? View.GONE : View.VISIBLE);
            if (!dataGranted) {
                storageSettingView.setOnClickListener(v -> {
                    // The storage link does nothing on systems that DalvolinEnvUtils reports as
                    // unsupported.
                    if (DalvolinEnvUtils.isSupported()) {
                        PermissionHelper.requestDataPermission(activity, hearthstonePackage);
                    }
                });
            }
            storagePermissionIcon.setVisibility(dataGranted ? View.VISIBLE : View.GONE);
            // A sync click swaps the button for the spinner and starts the request. The listener
            // then redraws the row from the request's result.
            deckSyncButton.setOnClickListener(v -> {
                deckSyncButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                startRotation();
                requestDeckSync(activity);
            });
            deckSyncIcon.setVisibility(cardSynchronized ? View.VISIBLE : View.GONE);
            deckSyncButton.setVisibility(cardSynchronized ? View.GONE : View.VISIBLE);

            // Example: overlay granted, storage granted, cards missing gives false, so the start
            // button uses the second background and is disabled.
            boolean allPermissionGranted = overlayGranted && dataGranted && cardSynchronized;
            startButton.setBackgroundResource(allPermissionGranted ?
                    R.drawable.shape_5ecc80_void_25 : R.drawable.shape_bac2bf_void_25);
            startButton.setEnabled(allPermissionGranted);

            // The label becomes "done" when storage access and cards are present and the marker
            // window reports active; overlay permission is not part of this check.
            boolean markerEnabled = FloatWindowManager.getInstance().isMarkerActive();
            if (dataGranted && cardSynchronized && markerEnabled) {
                startButton.setText(R.string.done);
            } else {
                startButton.setText(R.string.hearthstone_marker_dialog_start_btn);
            }
            // Starting closes this dialog and reruns the whole chain from TutorialStep with source
            // "permission_dialog" and the same callback, so a passed check now leads on to
            // ConfigCopyStep.
            startButton.setOnClickListener(v -> {
                this.dismiss();
                HearthStoneMarker.getInstance().start(activity, game, "permission_dialog", callback);
            });
        }
    }

    /**
     * Values passed as the reason in onResult(false, reason); success always passes null instead.
     */
    public static final class Reason {
        /**
         * 需要跳转教程页
         */
        public static final String TO_TUTORIAL = "to_tutorial";
        /**
         * 系统不支持
         */
        public static final String SYSTEM_NOT_SUPPORT = "system_not_support";
        /**
         * 未登录
         */
        public static final String UNLOGIN = "unlogin";
        /**
         * 收费墙
         */
        public static final String PAY_WALL = "pay_wall";
        /**
         * 没权限
         */
        public static final String NOT_POWER = "not_power";
        /**
         * 文件管理权限失败
         */
        public static final String FILE_MANAGE_PERMISSION_FAILED = "file manage permission failed";
        /**
         * 不存在根目录
         */
        public static final String ROOT_NOT_EXISTS = "root_not_exists";
        /**
         * 配置文件夹不存在
         */
        public static final String FILES_NOT_EXISTS = "files_not_exists";
        /**
         * 复制失败
         */
        public static final String COPY_FAIL = "copy_fail";

        /**
         * documentFile为空
         */
        public static final String DOCUMENT_FILE_NULL = "document_file_null";
        /**
         * hearthstoneDir为空
         */
        public static final String HEARTHSTONE_DIR_NULL = "hearthstone_dir_null";
        /**
         * filesDir为空
         */
        public static final String FILES_NULL = "files_null";
    }
}
