package com.pelnefen.game.base.event;

/** Posted when the user's coins changed, so pages showing them load them again. */
public class GetCoinEvent {
}
