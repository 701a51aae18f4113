package com.pelnefen.game.base.event;

/** A game was added to the user's recently played games: lists showing them reload. */
public class RecentedRefreshEvent {
}
