package com.pelnefen.game.base.event;

/** Asks a running mini game's container to close at once. */
public class ForceCloseEvent {
}
