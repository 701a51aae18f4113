package com.pelnefen.game.base.listener;

/** Why opening a game failed. */
public enum JumpError {
    COMMON,
    NOT_EXIST,
    NOT_CONNECT,
    BAD_ZIP,
    TIMEOUT
}
