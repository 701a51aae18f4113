/*
 * Carries a request to launch a game again in a fresh container. It holds the game's ids and
 * paths, the source game's, the opening options and, optionally, a whole GameModel by reference.
 * It does not extend GameModel as GameStartEvent does. The constructor fills only two fields, and
 * the sender sets the rest through the setters before posting.
 */
package com.pelnefen.game.base.event;

import com.pelnefen.game.base.bean.GameModel;

/**
 * A game to be started again in a new container (Leto.onRestartGame): the game and how it starts.
 */
public class RestartGameEvent {

    private String appId;
    private String appPath;
    private String srcAppId;
    private String srcAppPath;
    private String orientation;
    private String extraData;
    private int scene;
    private String clientKey;
    private int compact;
    /**
     * Stays null until setGameModel is called; the getter hands back the same object, so changes
     * made to it are seen through this event.
     */
    private GameModel gameModel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getSrcAppId() {
        return srcAppId;
    }

    public void setSrcAppId(String srcAppId) {
        this.srcAppId = srcAppId;
    }

    public String getSrcAppPath() {
        return srcAppPath;
    }

    public void setSrcAppPath(String srcAppPath) {
        this.srcAppPath = srcAppPath;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public int getCompact() {
        return compact;
    }

    public void setCompact(int compact) {
        this.compact = compact;
    }

    public GameModel getGameModel() {
        return gameModel;
    }

    public void setGameModel(GameModel gameModel) {
        this.gameModel = gameModel;
    }

    /** userIdOrPath: the user (or the page path) the game restarts for. */
    public RestartGameEvent(String userIdOrPath, String appId) {
        // The first argument is stored in appPath and the second in appId; scene and compact stay
        // 0 and the other fields null.
        this.appPath = userIdOrPath;
        this.appId = appId;
    }
}
