package com.brisario.hearthstonemarkerkotlin

import com.brisario.hearthstonemarkerkotlin.db.ZonePositionChangedEvent

/**
 * Keeps the entities of the current game from the parsed power entries and turns each zone change
 * of a card into a [ZonePositionChangedEvent].
 *
 * Our player is the one whose card is revealed while it sits in hand or leaves the deck for it:
 * the game shows only its own player's cards there.
 */
class PowerTagHandlerImpl {

    private val entities = HashMap<Int, Entity>()
    private var userPlayerId: Int? = null
    /** True until the first action block: the entities created meanwhile are the decks and hands. */
    private var settingUp = false

    fun handle(entry: PowerEntry): List<ZonePositionChangedEvent> {
        return when (entry) {
            is PowerEntry.CreateGame -> {
                entities.clear()
                userPlayerId = null
                settingUp = true
                emptyList()
            }
            is PowerEntry.BlockStart -> {
                settingUp = false
                emptyList()
            }
            is PowerEntry.FullEntity -> onFullEntity(entry)
            is PowerEntry.ShowEntity -> onShowEntity(entry)
            is PowerEntry.TagChange -> onTagChange(entry)
        }
    }

    private fun onFullEntity(entry: PowerEntry.FullEntity): List<ZonePositionChangedEvent> {
        val player = entry.tags[TAG_CONTROLLER]?.toIntOrNull()
        val zone = entry.tags[TAG_ZONE]?.toZone(fallback = Zone.Unknown) ?: Zone.Invalid
        if (entry.cardId != null && zone == Zone.Hand && userPlayerId == null) {
            userPlayerId = player
        }
        val created = Entity(entry.id, entry.cardId, zone, entry.tags[TAG_ZONE_POSITION]?.toIntOrNull() ?: 0, player)
        // A card dealt into a starting hand was drawn from its deck; a card made later comes from
        // nowhere, so one made straight into the deck counts as shuffled in.
        val previous = entities[entry.id]
            ?: created.copy(zone = if (settingUp) Zone.Deck else Zone.Invalid)
        entities[entry.id] = previous
        return update(previous.copy(cardId = entry.cardId ?: previous.cardId), entry.tags[TAG_ZONE], entry.tags[TAG_ZONE_POSITION])
    }

    private fun onShowEntity(entry: PowerEntry.ShowEntity): List<ZonePositionChangedEvent> {
        val known = entities[entry.entity.id] ?: entry.entity
        val newZone = entry.tags[TAG_ZONE]?.toZone(fallback = Zone.Unknown)
        if (userPlayerId == null && (known.zone == Zone.Hand || (known.zone == Zone.Deck && newZone == Zone.Hand))) {
            userPlayerId = known.player ?: entry.entity.player
        }
        val revealed = known.copy(cardId = entry.cardId ?: known.cardId)
        entities[revealed.id] = revealed
        return update(revealed, entry.tags[TAG_ZONE], entry.tags[TAG_ZONE_POSITION])
    }

    private fun onTagChange(entry: PowerEntry.TagChange): List<ZonePositionChangedEvent> {
        return when (entry.tag) {
            TAG_ZONE -> update(entry.entity, entry.value, null)
            TAG_ZONE_POSITION -> update(entry.entity, null, entry.value)
            else -> emptyList()
        }
    }

    /**
     * Applies a new zone and/or position to the entity, reported as an event when the zone
     * changed.
     */
    private fun update(lineEntity: Entity, zoneString: String?, positionString: String?): List<ZonePositionChangedEvent> {
        val update = object : ZoneUpdatable {
            override val entity = lineEntity
            override val zoneString = zoneString
            override val zonePositionString = positionString

            override fun convertEntity(entity: Entity): Entity {
                val known = entities[entity.id] ?: return entity
                return known.copy(cardId = known.cardId ?: entity.cardId, player = known.player ?: entity.player)
            }
        }
        val event = update.isUpdateZone(userPlayerId) ?: return emptyList()
        entities[event.entityId] = update.convertEntity(lineEntity).copy(
            zone = event.toZone,
            zonePosition = event.toZonePosition,
        )
        return if (event.fromZone != event.toZone) listOf(event) else emptyList()
    }

    companion object {
        private const val TAG_ZONE = "ZONE"
        private const val TAG_ZONE_POSITION = "ZONE_POSITION"
        private const val TAG_CONTROLLER = "CONTROLLER"
    }
}
