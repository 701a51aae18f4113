package com.brisario.hearthstonemarkerkotlin

/**
 * Where a card entity is, as the game's power log names it (matched ignoring case). [Unknown]
 * stands for any name not listed.
 */
enum class Zone {
    Invalid,
    Play,
    Deck,
    Hand,
    Graveyard,
    RemovedFromGame,
    SetAside,
    Secret,
    Unknown,
}
