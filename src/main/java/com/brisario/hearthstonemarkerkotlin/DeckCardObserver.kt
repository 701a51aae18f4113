package com.brisario.hearthstonemarkerkotlin

import kotlinx.coroutines.CoroutineScope

/**
 * Follows the game's logs and reports the cards left in the player's deck.
 */
interface DeckCardObserver {
    /** Starts following in [scope]; cancelling the scope stops it. */
    fun init(scope: CoroutineScope)
}
