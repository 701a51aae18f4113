package com.pelnefen.game.base.event;

/** Posted when a game's reward tasks progressed, so its task list reloads the states. */
public class TaskRefreshEvent {

    private final String gameId;

    public TaskRefreshEvent(String gameId) {
        this.gameId = gameId;
    }

    public String get_gameId() {
        return gameId;
    }
}
