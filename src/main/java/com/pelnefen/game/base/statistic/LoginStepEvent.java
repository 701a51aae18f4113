package com.pelnefen.game.base.statistic;

/** Steps of starting a game, reported with LETO_GAME_START; reports carry a step's ordinal. */
public enum LoginStepEvent {
    ACTIVITY_START_SUCCESS,
    MINIGAME_ACTIVITY_START_SUCCESS,
    WEBVIEW_START_BEGIN,
    WEBVIEW_START_SUCCESS,
    SERVICE_WEBVIEW_START,
    SERVICE_WEBVIEW_START_SUCCESS,
    SERVICE_READY
}
