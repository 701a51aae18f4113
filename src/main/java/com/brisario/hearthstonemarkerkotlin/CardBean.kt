package com.brisario.hearthstonemarkerkotlin

/**
 * A card of a deck list with how many copies of it are left.
 */
data class CardBean(val card: Card?, val count: Int)
