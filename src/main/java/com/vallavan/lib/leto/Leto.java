package com.vallavan.lib.leto;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.event.MoreGameParams;
import com.pelnefen.game.base.event.RestartGameEvent;
import com.pelnefen.game.base.interact.GetGameInfoInteract;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.ILoginListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.vallavan.lib.leto.api.mgc.IMGCMessageListener;
import com.vallavan.lib.leto.listener.IExitListener;
import com.vallavan.lib.leto.listener.ILetoPlayedDurationListener;
import com.vallavan.lib.leto.main.WebViewActivity;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;
import com.vallavan.lib.leto.mgc.thirdparty.ISpend;
import com.vallavan.lib.leto.mgc.thirdparty.IThirdpartyCoinListener;
import com.vallavan.lib.leto.mgc.thirdparty.IWithdraw;
import com.vallavan.lib.minigame.GameCenterTabActivity;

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

    private Leto(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Leto(context);
            LoginControl.init(context);
            LoginManager.init(context);
        }
    }

    public static Leto getInstance() {
        return instance;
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
                com.pelnefen.game.base.util.ToastUtil.s(context, message);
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
        WebViewActivity.launchWithGameModel(context, gameModel.getName(), gameModel.getPackageurl(), 4, 1,
                appId, srcAppId, false, gameModel, scene.ordinal(), String.valueOf(System.currentTimeMillis()), compact);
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
