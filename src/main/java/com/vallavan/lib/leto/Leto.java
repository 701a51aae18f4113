package com.vallavan.lib.leto;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.event.MoreGameParams;
import com.pelnefen.game.base.event.RestartGameEvent;
import com.pelnefen.game.base.interact.GetGameInfoInteract;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.ILoginListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.util.ZipUtil;
import com.vallavan.lib.leto.api.ad.MainHandler;
import com.vallavan.lib.leto.api.mgc.IMGCMessageListener;
import com.vallavan.lib.leto.listener.IExitListener;
import com.vallavan.lib.leto.listener.ILetoGameProgressListener;
import com.vallavan.lib.leto.listener.ILetoLifecycleListener;
import com.vallavan.lib.leto.listener.ILetoPlayedDurationListener;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.receiver.LockScreenReceiver;
import com.vallavan.lib.leto.main.WebViewActivity;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;
import com.vallavan.lib.leto.mgc.thirdparty.ISpend;
import com.vallavan.lib.leto.mgc.thirdparty.IThirdpartyCoinListener;
import com.vallavan.lib.leto.mgc.thirdparty.IWithdraw;
import com.vallavan.lib.minigame.GameCenterTabActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The mini-game SDK's entry: set up once with the application (init), it opens the game centre
 * and starts games by id (the game's details are looked up on the server) or by their details.
 * A game runs in WebViewActivity from the page the server gives for it. It also passes messages
 * between the game pages and the app. This app hands the games no coin, spend or withdraw system of
 * its own, so the games use the mini-game server's.
 */
public class Leto {

    private static Leto instance;

    private final Context context;
    private final Map<String, IMGCMessageListener> messageListeners = new HashMap<>();
    private Context lastContext;
    private String lastSrcAppId;
    private String lastAppId;
    private LetoScene lastScene;
    private GameExtendInfo lastExtendInfo;
    private IExitListener exitListener;

    /** The answer of a step that succeeds or fails (a game package unpacked). */
    public interface BooleanCallback {
        void onResult(boolean result);
    }

    private Leto(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Leto(context);
            LoginControl.init(context);
            LoginManager.init(context);
            // The screen-on broadcast reaches only receivers registered at run time: the lock-screen games.
            context.getApplicationContext().registerReceiver(new LockScreenReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
    }

    public static Leto getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public static String getVersion() {
        return "1.0.0";
    }

    public void startGameCenter(Context context) {
        Intent intent = new Intent(context, GameCenterTabActivity.class);
        intent.putExtra("src_app_id", BaseAppUtil.getChannelID(context));
        context.startActivity(intent);
    }

    public void jumpMiniGameWithAppId(Context context, String appId) {
        jumpMiniGameWithAppId(context, "", appId, LetoScene.DEFAULT);
    }

    public void jumpMiniGameWithAppId(Context context, String srcAppId, String appId, LetoScene scene) {
        jumpMiniGameWithAppId(context, srcAppId, appId, scene, new GameExtendInfo());
    }

    public void jumpMiniGameWithAppId(Context context, String srcAppId, String appId, LetoScene scene, int compact, int position) {
        GameExtendInfo extendInfo = new GameExtendInfo();
        extendInfo.setCompact(compact);
        extendInfo.setPosition(position);
        jumpMiniGameWithAppId(context, srcAppId, appId, scene, extendInfo);
    }

    /** Looks the game up on the server, then starts it; a failed look-up is toasted. */
    public void jumpMiniGameWithAppId(final Context context, final String srcAppId, final String appId, final LetoScene scene,
                                      final GameExtendInfo extendInfo) {
        lastContext = context;
        lastSrcAppId = srcAppId;
        lastAppId = appId;
        lastScene = scene;
        lastExtendInfo = extendInfo;
        GetGameInfoInteract.getGameInfo(context, appId, new GetGameInfoInteract.GetGameInfoListener() {
            @Override
            public void onSuccess(GameModel gameModel) {
                launch(context, srcAppId, appId, gameModel, scene, extendInfo.getCompact());
            }

            @Override
            public void onFail(String code, String message) {
                com.pelnefen.game.base.util.ToastUtil.show(context, message);
            }
        });
    }

    public void jumpGameWithGameInfo(Context context, String srcAppId, String appId, GameModel gameModel, LetoScene scene,
                                     IJumpListener listener) {
        if (gameModel == null || TextUtils.isEmpty(gameModel.getPackageurl())) {
            if (listener != null) {
                listener.onError(JumpError.NOT_EXIST, "game is not exist");
            }
            return;
        }
        launch(context, srcAppId, appId, gameModel, scene, 0);
        if (listener != null) {
            listener.onLaunched();
        }
    }

    private void launch(Context context, String srcAppId, String appId, GameModel gameModel, LetoScene scene, int compact) {
        if (gameModel.getClassify() == LetoConst.APP_CLASSIFY_MINI_GAME) {
            launchPackage(context, srcAppId, appId, gameModel, scene, compact);
            return;
        }
        WebViewActivity.launchWithGameModel(context, gameModel.getName(), gameModel.getPackageurl(), 4, 1,
                appId, srcAppId, false, gameModel, scene.ordinal(), String.valueOf(System.currentTimeMillis()), compact);
    }

    /**
     * A packaged game (a zip the server gives as its package) runs in LetoActivity: the package is
     * downloaded and unpacked into the game's folder, with the runtime framework (unpacked once),
     * then the game starts. A failed download shows the downloader's error dialog.
     */
    private void launchPackage(final Context context, final String srcAppId, final String appId, final GameModel gameModel,
                               final LetoScene scene, final int compact) {
        LetoDownloader.downloadGamePackage(context, gameModel, new IDownloadListener() {
            @Override
            public void onComplete(String path) {
                boolean unpacked = unzip(path, StorageUtil.getMiniAppSourceDir(context, appId))
                        && (StorageUtil.isFrameworkExists(context) || unzipFramework(context));
                if (!unpacked) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            com.pelnefen.game.base.util.ToastUtil.show(context, "游戏包无法解开");
                        }
                    });
                    return;
                }
                final Intent intent = new Intent(context, LetoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("app_id", appId);
                intent.putExtra("user_id", LoginManager.getUserId(context));
                intent.putExtra("app_path", StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath());
                intent.putExtra("src_app_id", srcAppId);
                intent.putExtra("scene", scene.ordinal());
                intent.putExtra("compact", compact);
                intent.putExtra("game_name", gameModel.getName());
                intent.putExtra("game_icon", gameModel.getIcon());
                intent.putExtra("is_more", gameModel.getIs_more());
                intent.putExtra("is_collect", gameModel.getIs_collect());
                intent.putExtra("apk_url", gameModel.getApkurl());
                intent.putExtra("package_name", gameModel.getApkpackagename());
                intent.putExtra("cs_wechat", gameModel.getCs_wechat());
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onProgressUpdate(int progress, long totalFileSize) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(JumpError error, String msg) {
            }
        });
    }

    private static boolean unzip(String zipPath, File folder) {
        try (InputStream in = new FileInputStream(zipPath)) {
            return ZipUtil.unzip(in, folder.getAbsolutePath());
        } catch (IOException e) {
            return false;
        }
    }

    /** The framework comes from the mini-game server, as the games do. */
    private static boolean unzipFramework(Context context) {
        try {
            okhttp3.Response response = OkHttpUtil.execute(new okhttp3.Request.Builder().url(SdkApi.getFramework()).build());
            try (InputStream in = response.body().byteStream()) {
                return response.isSuccessful() && ZipUtil.unzip(in, StorageUtil.getFrameworkDir(context).getAbsolutePath())
                        && StorageUtil.isFrameworkExists(context);
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts the last game asked for by id again (after its download failed). */
    public void retryLastLaunch() {
        if (lastAppId != null) {
            jumpMiniGameWithAppId(lastContext, lastSrcAppId, lastAppId, lastScene, lastExtendInfo);
        }
    }

    /** Whether the last game was started from the app itself rather than from another game. */
    public boolean lastLaunchIsRootApp() {
        return TextUtils.isEmpty(lastSrcAppId) || lastSrcAppId.equals(BaseAppUtil.getChannelID(context));
    }

    public void onMGCMessage(String msg, IMGCMessageListener listener) {
        messageListeners.put(msg, listener);
    }

    public void offMGCMessage(String msg) {
        messageListeners.remove(msg);
    }

    /** Hands a game page's message to the page that listens for it, if any. */
    public void dispatchMGCMessage(String msg, Object data) {
        IMGCMessageListener listener = messageListeners.get(msg);
        if (listener != null) {
            listener.onMGCMessageReceived(msg, data);
        }
    }

    /** "More games" from a running game opens the game centre. */
    public boolean onMoreGame(Context context, MoreGameParams params) {
        startGameCenter(context);
        return true;
    }

    /** Starts a game again (another game asked for it while it ran). */
    public void onRestartGame(RestartGameEvent event) {
        jumpGameWithGameInfo(context, event.getSrcAppId(), event.getAppId(), event.getGameModel(),
                LetoScene.values()[event.getScene()], null);
    }

    /** The host's own exit prompt for games: this app has none, so a game leaves at once. */
    public IExitListener getExitCallBack() {
        return null;
    }

    public void setExitListener(Context context, IExitListener listener) {
        exitListener = listener;
    }

    /** Without a host prompt the exit is confirmed. */
    public void showExit(Context context) {
        if (exitListener != null) {
            exitListener.onConfirm();
        }
    }

    /** The host's own sign-in page for games: this app has none (games use the mini-game sign-in). */
    public ILoginListener getLoginCallBack() {
        return null;
    }

    /** Without a host sign-in page the sign-in is cancelled. */
    public void showCustomLogin(Context context, ILoginListener listener) {
        listener.onCancel();
    }

    /** The host keeps no record of play time. */
    public ILetoPlayedDurationListener getLetoPlayedDurationListener() {
        return null;
    }

    /** The host follows no game's life in its container. */
    public ILetoLifecycleListener getLetoLifecycleListener() {
        return null;
    }

    /** The host keeps no game progress of its own (games report it to the mini-game server). */
    public ILetoGameProgressListener getGameProgressListener() {
        return null;
    }

    public IMintage getThirdpartyMintage() {
        return null;
    }

    public IWithdraw getThirdpartyWithdraw() {
        return null;
    }

    public ISpend getThirdpartySpend() {
        return null;
    }

    public IThirdpartyCoinListener getThirdpartyCoinListener() {
        return null;
    }
}
