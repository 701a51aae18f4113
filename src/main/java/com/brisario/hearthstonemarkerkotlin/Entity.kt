package com.brisario.hearthstonemarkerkotlin

/**
 * A card entity of the current game. [cardId] is null while the card is hidden; [player] is the
 * controlling player's id.
 */
data class Entity(
    val id: Int,
    val cardId: String?,
    val zone: Zone,
    val zonePosition: Int,
    val player: Int?,
)
