package com.brisario.hearthstonemarkerkotlin

import android.util.Base64
import kotlinx.coroutines.Dispatchers

/**
 * Decodes a deck code: base64 of unsigned varints — reserved 0, version 1, format, the heroes,
 * then the cards held once, twice and n times (dbfId, count), then, when the next flag is 1, the
 * sideboard cards the same way, each followed by the card that owns it.
 */
class ParseDeckCodeUseCase : UseCase<String, ParseDeckCodeUseCase.DeckCode>(Dispatchers.Default) {

    /** Card counts by dbfId. */
    data class DeckCode(val cards: Map<Int, Int>, val sideboardCards: Map<Int, Int>)

    override suspend fun execute(parameters: String): DeckCode {
        val reader = VarIntReader(Base64.decode(parameters.trim(), Base64.DEFAULT))
        require(reader.next() == 0) { "not a deck code" }
        reader.next() // version
        reader.next() // format
        repeat(reader.next()) { reader.next() } // heroes
        val cards = readCards(reader, withOwner = false)
        val sideboardCards = if (reader.hasNext() && reader.next() == 1) {
            readCards(reader, withOwner = true)
        } else {
            emptyMap()
        }
        return DeckCode(cards, sideboardCards)
    }

    private fun readCards(reader: VarIntReader, withOwner: Boolean): Map<Int, Int> {
        val cards = LinkedHashMap<Int, Int>()
        for (copies in 1..2) {
            repeat(reader.next()) {
                val dbfId = reader.next()
                if (withOwner) reader.next()
                cards[dbfId] = (cards[dbfId] ?: 0) + copies
            }
        }
        repeat(reader.next()) {
            val dbfId = reader.next()
            val count = reader.next()
            if (withOwner) reader.next()
            cards[dbfId] = (cards[dbfId] ?: 0) + count
        }
        return cards
    }

    private class VarIntReader(private val bytes: ByteArray) {
        private var position = 0

        fun hasNext() = position < bytes.size

        fun next(): Int {
            var result = 0
            var shift = 0
            while (true) {
                require(position < bytes.size) { "deck code ends early" }
                val b = bytes[position++].toInt() and 0xFF
                result = result or ((b and 0x7F) shl shift)
                if (b and 0x80 == 0) return result
                shift += 7
            }
        }
    }
}
