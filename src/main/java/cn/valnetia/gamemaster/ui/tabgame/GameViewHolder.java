/*
 * Binds one game to a list row and switches which action frame (add, install, download, update,
 * waiting, canceling, added) is visible according to the game's status. bind stores the activity
 * and listener and resolves the label. It then draws the icon and frames from the passed game and
 * swaps in the list manager's copy of the same package. After that it rekeys the row's tag and,
 * for download-related statuses, registers an ItemDownloadCallback under that key. The callback's
 * events call back into the holder's show and hide methods, which subclasses override to add
 * behaviour. ActionClickListener is recreated on every updateFrames and dispatches frame taps to
 * add, install, login, download or update handling.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import accel.AccelManager;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStateHelper;
import cn.valnetia.gamemaster.download.apk.DownloadTaskRegistry;
import cn.valnetia.gamemaster.download.apk.Downloader;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.apk.GameAddListener;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.adapter.accelgamelist.BaseGameViewHolder;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.GameIconTarget;
import cn.valnetia.gamemaster.ui.view.ImageGameIcon;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

public class GameViewHolder extends BaseGameViewHolder {

    Activity activity;
    /**
     * Starts as the object passed to bind but is replaced by the list manager's copy when one
     * exists. Clicks and callbacks read this field.
     */
    DisplayGame game;
    /**
     * Keeps the object passed to bind even after game is replaced.
     */
    DisplayGame boundGame;
    String packageName;
    String gameLabel;
    /**
     * Read when bind builds the download key, so setPosition has to run before bind for the key to
     * match this row.
     */
    int position;

    /**
     * Recreated by every updateFrames call and null until the first one.
     */
    View.OnClickListener clickListener;

    final View frameAddGame;
    final View frameInstallGame;
    final View frameDownloadGame;
    final View frameUpdateGame;
    private final ImageGameIcon gameIcon;
    private final TextView gameName;
    private final View frameGameAdded;
    private final View frameCancelingDownload;

    private GameAdapter.ListType listener;
    private final ImageView limitTimeFreeImage;
    /**
     * The row's key, in the form package|position|listType, which is also stored as the item
     * view's tag. For example, package pkg at position 3 in list all gives "pkg|3|all".
     */
    private String downloadKey;

    final View frameWaitDownload;

    public static final int VIEW_TYPE_GAME = 1;

    GameViewHolder(View itemView) {
        super(itemView);
        frameAddGame = itemView.findViewById(R.id.frame_add_game);
        frameInstallGame = itemView.findViewById(R.id.frame_install_game);
        frameDownloadGame = itemView.findViewById(R.id.frame_download_game);
        frameUpdateGame = itemView.findViewById(R.id.frame_update_game);
        gameIcon = itemView.findViewById(R.id.image_game_icon);
        gameName = itemView.findViewById(R.id.text_game_name);
        frameGameAdded = itemView.findViewById(R.id.frame_game_added);
        frameCancelingDownload = itemView.findViewById(R.id.frame_canceling_download);
        frameWaitDownload = itemView.findViewById(R.id.frame_wait_download_game);
        limitTimeFreeImage = itemView.findViewById(R.id.limit_time_free_image);
    }

    /**
     * Used by the download callback to reset the row to its idle buttons.
     */
    static void refreshStatus(GameViewHolder holder) {
        holder.updateButtonVisibility();
    }

    /**
     * Hides install, waiting and canceling, then shows the download or update button only for
     * DOWNLOAD or UPDATE. The add and added frames are not touched. hideWaitAndCanceling is
     * overridable, so a subclass's extra hiding also runs here.
     */
    private void updateButtonVisibility() {
        frameInstallGame.setVisibility(View.GONE);
        hideWaitAndCanceling();

        GameInfo.GameStatus status = game.getGameStatus();
        frameUpdateGame.setVisibility(status.equals(GameInfo.GameStatus.UPDATE) ? View.VISIBLE : View.GONE);
        frameDownloadGame.setVisibility(status.equals(GameInfo.GameStatus.DOWNLOAD) ? View.VISIBLE : View.GONE);
    }

    /**
     * A row that has not been bound has no activity, so the event is dropped rather than sent.
     */
    private static void reportEvent(Activity activity, UmengStatistic.StatisticEvent event) {
        if (activity == null) return;
        UmengStatistic.sendEvent(activity, event);
    }

    private static void reportDownloadClick(Activity activity, @NonNull String appLabel) {
        if (activity == null) return;
        // The game label is sent under the key download_game.
        Map<String, String> map = new HashMap<>();
        map.put("download_game", appLabel);
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_CLICK, map);
    }

    static void reportClickEvent(Activity activity, UmengStatistic.StatisticEvent event) {
        reportEvent(activity,event);
    }

    static void trackDownloadClick(Activity activity, String gameName) {
        reportDownloadClick(activity, gameName);
    }

    private static void enableClick(View view) {
        view.setClickable(true);
    }

    /**
     * Guards against repeated taps: the view becomes unclickable and the main-thread handler
     * re-enables it after delayMillis, for example 500 ms for the install button.
     */
    static void disableClickTemporarily(View view,
                                                int delayMillis) {
        view.setClickable(false);
        MainThreadHandler.getInstance().postDelayed(() -> enableClick(view),
                delayMillis);
    }

    @SuppressLint("NonConstantResourceId")
    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frame_add_game:
                    // These are the same two statuses for which updateFrames shows the add frame.
                    if (game.getGameStatus().equals(GameInfo.GameStatus.ADD) ||
                            game.getGameStatus().equals(GameInfo.GameStatus.INSTALLED)) {
                        performAdd();
                    }
                    break;
                case R.id.frame_install_game:
                    // The temporary block applies only to INSTALL or UNZIPING, but the event and
                    // handleGameStatus run for any status.
                    if (game.getGameStatus().equals(GameInfo.GameStatus.INSTALL) || game.getGameStatus().equals(GameInfo.GameStatus.UNZIPING)) {
                        disableClickTemporarily(frameInstallGame, 500);
                    }
                    UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.CLICK_GAME_INSTALL, game.getAppLabel());
                    GameStateHelper.handleGameStatus(activity, game, false);
                    break;
                case R.id.frame_download_game:
                    // Without a login the tap ends here: the login helper is called and the source
                    // string is recorded, and no download starts.
                    if (!AccountManager.isLoggedIn()) {
                        LoginNavigator.cancelLogin(activity);
                        LoginNavigator.setPendingAccount("list_download");
                        return;
                    }
                    GameViewHolder.trackDownloadClick(activity, game.getAppLabel());
                    DownloadHelper.setDownloadEvent(activity, game, true, false);
                    break;
                case R.id.frame_update_game:
                    if (!AccountManager.isLoggedIn()) {
                        LoginNavigator.cancelLogin(activity);
                        LoginNavigator.setPendingAccount("list_update");
                        return;
                    }
                    reportClickEvent(activity, UmengStatistic.StatisticEvent.GAME_EDITGAME_UPDATE_CLICK);
                    DownloadHelper.setDownloadEvent(activity, game, true, false);
                    break;
                case R.id.frame_download_game_animation_bg:
                    DownloadHelper.navigateDownloadActivity(activity);
                    break;
            }
        }
    }

    /**
     * Prefers the label for the current locale and falls back to getAppLabel when that label is
     * null or empty. For example, a non-Chinese locale with no English label shows getAppLabel. It
     * reads this.activity, so bind sets the activity first.
     */
    public String getDisplayLabel(@NonNull DisplayGame game) {
        String appLabel;
        if (UiUtils.isChineseLocale(activity)) {
            appLabel = game.getAppLabelCn();
            if (TextUtils.isEmpty(appLabel)) {
                appLabel = game.getAppLabel();
            }
        } else {
            appLabel = game.getAppLabelEn();
            if (TextUtils.isEmpty(appLabel)) {
                appLabel = game.getAppLabel();
            }
        }
        return appLabel;
    }

    /**
     * Draws the passed game, not the manager's copy. It loads the icon, sets the name from
     * gameLabel, sets the frames from the game's status, and then decides whether to show the
     * limited-time-free badge.
     */
    private void bindGame(@NonNull Context context, @NonNull DisplayGame game) {
        String iconUrl = game.getAppIconUrl();

        Drawable defaultDrawable = UiUtils.getDrawable(context, R.drawable.game_list_loading_icon);
        // With no URL the default image is shown and the stored Glide target is cleared.
        if (TextUtils.isEmpty(iconUrl)) {
            gameIcon.setImageDrawable(defaultDrawable);
            gameIcon.setGlideTarget(null);
        } else {
            GameIconTarget iconTarget = new GameIconTarget(gameIcon);

            // Equality only decides whether the icon's stored target is replaced; the load below
            // always uses the new target.
            if (!iconTarget.equals(gameIcon.getGlideTarget())) {
                gameIcon.setGlideTarget(iconTarget);
            }

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.game_list_loading_icon)
                    .error(defaultDrawable);
            // Runtime exceptions from Glide, such as those thrown for a destroyed activity, are
            // swallowed, which leaves whatever image was already set.
            try {
                Glide.with(context)
                        .load(iconUrl)
                        .apply(requestOptions)
                        .into(iconTarget);
            } catch (RuntimeException ignored) {
            }
        }

        gameName.setText(gameLabel);

        updateFrames(game.getGameStatus());

        // The badge is reset first so a recycled row does not keep it. It is shown only when VPN
        // acceleration is on, the manager is not in all-free mode, and the game is both
        // free-time-limited and foreign.
        if (limitTimeFreeImage != null) {
            limitTimeFreeImage.setVisibility(View.GONE);
        }

        final boolean isVpnEnabled = AccelManager.getInstance().isVpnEnabled();
        if (!isVpnEnabled) {
            return;
        }
        if (DisplayGameListManager.getInstance().isAllFreeTimeLimit()) {
            return;
        }

        if (game.isFreeTimeLimit() && limitTimeFreeImage != null && game.isForeign()) {
            limitTimeFreeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order matters. The activity is set before getDisplayLabel reads the locale from it, and
     * the frames are drawn from the passed game before game is swapped for the manager's copy.
     * updatedGame, not game, is passed on, so a package the manager does not know registers no
     * callback.
     */
    void bind(String listType, Activity activity, @NonNull DisplayGame game, GameAdapter.ListType listener) {

        this.activity = activity;
        this.listener = listener;

        packageName = game.getPackageName();
        gameLabel = getDisplayLabel(game);
        this.game = game;
        this.boundGame = game;
        bindGame(activity, game);

        DisplayGame updatedGame = DisplayGameListManager.getInstance().getGameByPackage(packageName);
        if (updatedGame != null) {
            this.game = updatedGame;
        }

        updateDownloadTag(listType);
        resumeDownloadIfNeeded(updatedGame, downloadKey, packageName);
    }

    protected void performAdd() {
        // The listener is given this holder along with the activity and list listener.
        GameAddListener gameAddListener = new GameAddListener(activity, listener, this);
        game.setGameState(gameAddListener, activity);
    }

    /**
     * Rekeys the row when the package, position or list type has changed. The new key becomes the
     * tag, and the old key's callback is removed from the registry and from the downloader of the
     * old package (the text before the first '|'). For example, old "a|2|all" and new "b|2|all"
     * removes task "a|2|all" and the listener from downloader a. On the first bind the tag is
     * null, so only the new tag is set.
     */
    void updateDownloadTag(String listType) {
        String oldKey = (String) itemView.getTag();
        downloadKey = packageName + '|' + position + '|' + listType;
        if (!downloadKey.equals(oldKey)) {
            itemView.setTag(downloadKey);
            if (!TextUtils.isEmpty(oldKey)) {
                DownloadTaskRegistry.removeTask(oldKey);
                Downloader downloader = DownloaderManager.getPrimaryDownloader(
                        oldKey.split("\\|")[0]);
                if (downloader != null) {
                    downloader.removeListener(oldKey);
                }
            }
        }
    }

    /**
     * Registers a fresh callback under the key only for download-related statuses. Then, for any
     * available game whose package has a primary downloader, it attaches tasks to that downloader
     * and asks it to refresh progress so the row catches up with the current state.
     */
    void resumeDownloadIfNeeded(DisplayGame updatedGame, String downloadKey, String packageName) {
        if (updatedGame != null && DisplayGameListManager.getInstance().isDownloadAvailable(updatedGame)) {
            GameInfo.GameStatus status = updatedGame.getGameStatus();
            if (status == GameInfo.GameStatus.DOWNLOADING
                    || status == GameInfo.GameStatus.UPDATING
                    || status == GameInfo.GameStatus.DOWNLOAD_PAUSE
                    || status == GameInfo.GameStatus.UPDATE_PAUSE
                    || status == GameInfo.GameStatus.WAITTINGDOWNLOAD
                    || status == GameInfo.GameStatus.WAITTINGUPDATE
                    || status == GameInfo.GameStatus.DOWNLOAD
                    || status == GameInfo.GameStatus.UPDATE) {
                ItemDownloadCallback downloadListener = new ItemDownloadCallback(updatedGame);
                DownloadTaskRegistry.putTask(downloadKey, downloadListener);
            }
            Downloader downloader = DownloaderManager.getPrimaryDownloader(packageName);
            if (downloader != null) {
                DownloaderManager.attachTasksToDownloader(packageName, downloader);
                downloader.refreshProgress();
            }
        }
    }

    /**
     * This method and the three below are overridden by DownloadAnimGameViewHolder, which calls
     * them first and then hides its animation.
     */
    void hideWaitAndCanceling() {
        frameWaitDownload.setVisibility(View.GONE);
        frameCancelingDownload.setVisibility(View.GONE);
    }

    /**
     * The download frame is left as it is; only the waiting and update frames give way to the
     * canceling frame.
     */
    void showCancelingDownload() {
        frameWaitDownload.setVisibility(View.GONE);
        frameUpdateGame.setVisibility(View.GONE);
        frameCancelingDownload.setVisibility(View.VISIBLE);
    }

    void showInstallFrame() {
        frameWaitDownload.setVisibility(View.GONE);
        frameUpdateGame.setVisibility(View.GONE);
        frameInstallGame.setVisibility(View.VISIBLE);
    }

    void hideDownloadProgress() {
        frameCancelingDownload.setVisibility(View.GONE);
        frameWaitDownload.setVisibility(View.GONE);
    }

    /**
     * Sets the add, install, added and waiting frames from the status and always hides the
     * canceling frame. The download and update frames are left to updateButtonVisibility or to
     * subclasses. For example, WAITTINGUPDATE shows only the waiting frame among these. A new
     * listener is attached each time, so any extra clickable view must be given it again.
     */
    public void updateFrames(GameInfo.GameStatus status) {
        frameAddGame.setVisibility((status.equals(GameInfo.GameStatus.ADD) || status.equals(GameInfo.GameStatus.INSTALLED)) ? View.VISIBLE : View.GONE);
        frameInstallGame.setVisibility((status.equals(GameInfo.GameStatus.INSTALL) || status.equals(GameInfo.GameStatus.UNZIPING)) ? View.VISIBLE : View.GONE);
        frameGameAdded.setVisibility(status.equals(GameInfo.GameStatus.ADDED) ? View.VISIBLE : View.GONE);
        frameWaitDownload.setVisibility((status.equals(GameInfo.GameStatus.WAITTINGDOWNLOAD) || status.equals(GameInfo.GameStatus.WAITTINGUPDATE)) ? View.VISIBLE : View.GONE);
        frameCancelingDownload.setVisibility(View.GONE);
        clickListener = new ActionClickListener();
        frameAddGame.setOnClickListener(clickListener);
        frameInstallGame.setOnClickListener(clickListener);
        frameDownloadGame.setOnClickListener(clickListener);
        frameUpdateGame.setOnClickListener(clickListener);
    }

    void setPosition(int pos) {
        this.position = pos;
    }

    void refresh() {
        updateButtonVisibility();
    }

    /**
     * Called on download start and failure, and reads game, which is the manager's copy after
     * bind. Downloading or updating hides the waiting frame, and a waiting status shows it; both
     * cases then hide every action button. Any other status returns before touching them.
     */
    void updateDownloadingState() {
        GameInfo.GameStatus status = this.game.getGameStatus();
        if (status == GameInfo.GameStatus.DOWNLOADING
                || status == GameInfo.GameStatus.UPDATING) {
            frameWaitDownload.setVisibility(View.GONE);
        } else if (status == GameInfo.GameStatus.WAITTINGDOWNLOAD
                || status == GameInfo.GameStatus.WAITTINGUPDATE) {
            frameWaitDownload.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        frameDownloadGame.setVisibility(View.GONE);
        frameUpdateGame.setVisibility(View.GONE);
        frameInstallGame.setVisibility(View.GONE);
        frameGameAdded.setVisibility(View.GONE);
        frameAddGame.setVisibility(View.GONE);
    }

    /**
     * Forwards downloader events to the outer holder, acting on whatever row state the holder has
     * at the time. The empty methods are events this row ignores.
     */
    private class ItemDownloadCallback implements cn.valnetia.gamemaster.download.DownloadCallback {

        @Override
        public void onDownloadStart() {
            updateDownloadingState();
        }

        @Override
        public void onDownloadFinished() {
        }

        @Override
        public void onDownloadFailed() {
            updateDownloadingState();
        }

        @Override
        public void onApksReady() {

        }

        @Override
        public void onUnzipFile() {

        }

        @Override
        public void onSpeedChanged(String message) {

        }

        @Override
        public void onProgressUpdate(long downloaded, long total) {
        }

        @Override
        public void onSuccess() {
            showCancelingDownload();
        }

        @Override
        public void onStateChanged(int state) {
            // Only state 1 switches the row to the install frame; other states are ignored.
            if (state == 1) {
                showInstallFrame();
            }
        }

        @Override
        public void onVerifyFileResult(boolean isWifi) {

        }

        @Override
        public void onVerifyFile() {

        }

        private final DisplayGame game;

        public ItemDownloadCallback(DisplayGame game) {
            this.game = game;
        }

        /**
         * Only actionResId is read; the title, message and style are ignored. Codes not listed
         * below leave the row unchanged.
         */
        @Override
        public void showDialog(@StringRes int titleResId, @StringRes int messageResId, int actionResId, boolean useSuccessStyle) {
            // state codes reported by the downloader
            switch (actionResId) {
                case 51:
                case 52:
                case 53:
                case 54:
                    hideDownloadProgress();
                    break;
                case 9:
                    hideDownloadProgress();
                    break;
                case 301:
                case 13:
                case 401:
                    refresh();
                    break;
            }
        }

        @Override
        public void pauseDownload() {
            hideDownloadProgress();
        }

        @Override
        public void cancelDownload() {
            // Resets the row to its idle buttons, so the download or update button reappears when
            // the status is DOWNLOAD or UPDATE.
            refreshStatus(GameViewHolder.this);
        }
    }
}
