/*
 * Maps a name to its Zone ignoring case, otherwise returns the fallback, Deck by default.
 */
@file:JvmName("ZoneKt")

package com.brisario.hearthstonemarkerkotlin

internal fun String.toZone(
    fallback: Zone = Zone.Deck,
): Zone {
    return Zone.values().find { it.name.equals(this, true) } ?: fallback
}
