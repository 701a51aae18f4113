/*
 * Builds a ZonePositionChangedEvent from an implementer's entity and its raw zone and
 * zone-position strings. isUpdateZone parses both and routes the entity through the overridable
 * convertEntity. It fills any missing target from that entity's current zone or position.
 */
package com.brisario.hearthstonemarkerkotlin

import com.brisario.hearthstonemarkerkotlin.db.ZonePositionChangedEvent

interface ZoneUpdatable {

    fun convertEntity(entity: Entity): Entity {
        return entity
    }

    fun isUpdateZone(userPlayerId: Int?): ZonePositionChangedEvent? {
        val newZoneString = zoneString
        val newZone = newZoneString?.toZone(fallback = Zone.Unknown)
        Utils.d("DemoHsMarker", "isUpdateZone newZoneString:$newZoneString, newZone:$newZone, userPlayerId:$userPlayerId")
        // An unmatched zone name aborts here, while a null zoneString only leaves newZone null.
        if (newZone == Zone.Unknown) {
            return null
        }
        val newZonePosition = zonePositionString?.toIntOrNull()
        // A non-numeric position counts as missing, so with no zone either there is nothing to
        // report.
        if (newZone == null && newZonePosition == null) {
            return null
        }
        val entity = convertEntity(entity).also {
            Utils.d("DemoHsMarker", "isUpdateZone convertEntity after:$it")
        }
        return ZonePositionChangedEvent(
            entityId = entity.id,
            cardId = entity.cardId,
            fromZone = entity.zone,
            toZone = newZone ?: entity.zone,
            fromZonePosition = entity.zonePosition,
            toZonePosition = newZonePosition ?: entity.zonePosition,
            isOurZone = userPlayerId?.let {
                entity.player == userPlayerId
            } ?: false
        )
    }

    val entity: Entity

    val zoneString: String?

    val zonePositionString: String?
}
