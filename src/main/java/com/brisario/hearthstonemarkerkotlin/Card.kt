package com.brisario.hearthstonemarkerkotlin

import com.google.gson.annotations.SerializedName

/**
 * One card of the card database (cards.json): [id] names its art, [dbfId] is the number deck
 * codes use.
 */
data class Card(
    @field:SerializedName("id") val id: String? = null,
    @field:SerializedName("dbfId") val dbfId: Int = 0,
    @field:SerializedName("name") val name: String? = null,
    @field:SerializedName("cost") val cost: Int = 0,
    @field:SerializedName("rarity") val rarity: String? = null,
)
