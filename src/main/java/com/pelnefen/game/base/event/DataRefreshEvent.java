package com.pelnefen.game.base.event;

/** Posted when the game centre's stored data changed (e.g. the search history was cleared). */
public class DataRefreshEvent {
}
