package com.brisario.hearthstonemarkerkotlin.db

import com.brisario.hearthstonemarkerkotlin.Zone

/**
 * One entity moving between zones or positions.
 */
data class ZonePositionChangedEvent(
    val entityId: Int,
    val cardId: String?,
    val fromZone: Zone,
    val toZone: Zone,
    val fromZonePosition: Int,
    val toZonePosition: Int,
    val isOurZone: Boolean,
)
