package com.brisario.hearthstonemarkerkotlin

/**
 * One complete statement of the game's power log.
 */
sealed class PowerEntry {
    /** A new game starts. */
    object CreateGame : PowerEntry()

    /** A block of game actions starts; the game's set-up is over by the first one. */
    object BlockStart : PowerEntry()

    /** An entity is created (or rebuilt) with its tags. */
    data class FullEntity(val id: Int, val cardId: String?, val tags: Map<String, String>) : PowerEntry()

    /** A hidden entity is revealed (or changes card) with its tags. */
    data class ShowEntity(val entity: Entity, val cardId: String?, val tags: Map<String, String>) : PowerEntry()

    /** One tag of an entity changes. */
    data class TagChange(val entity: Entity, val tag: String, val value: String) : PowerEntry()
}
