package com.brisario.hearthstonemarkerkotlin

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import com.brisario.hearthstonemarkerkotlin.db.ZonePositionChangedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.InputStream

/**
 * Reads the deck code the game was started with from Decks.log and follows Power.log: each of the
 * player's cards leaving the deck takes one copy off the deck list (tab 0); cards shuffled in that
 * the list does not hold are listed apart (tab 1); the deck's sideboard cards are tab 2. The logs
 * are read again every second from where the last read stopped.
 */
class DeckCardObserverImpl(
    private val powerParser: PowerParserImpl,
    private val powerTagHandler: PowerTagHandlerImpl,
    private val getAllCardUseCase: GetAllCardUseCase,
    private val parseDeckCodeUseCase: ParseDeckCodeUseCase,
    private val getRealLogDirUseCase: GetRealLogDirUseCase,
    private val getRealLogFileDirUseCase: GetRealLogFileDirUseCase,
    private val callBack: WindowService.Companion.GamemasterCallBack,
    private val context: Context,
) : DeckCardObserver {

    private var cardsByDbfId: Map<Int, Card> = emptyMap()
    private var cardsById: Map<String, Card> = emptyMap()
    private var deckCode: String? = null
    private var deck: ParseDeckCodeUseCase.DeckCode? = null

    /** Copies left in the deck, by card id. */
    private val mainCounts = LinkedHashMap<String, Int>()
    private val extraCounts = LinkedHashMap<String, Int>()

    private var logDir: DocumentFile? = null
    private var decksLogRead = 0L
    private var powerLogRead = 0L

    override fun init(scope: CoroutineScope) {
        scope.launch {
            val cards = getAllCardUseCase(Unit).successOr(emptyList())
            cardsByDbfId = cards.associateBy { it.dbfId }
            cardsById = cards.filter { it.id != null }.associateBy { it.id!! }
            while (isActive) {
                readLogs()
                delay(READ_INTERVAL_MS)
            }
        }
    }

    private suspend fun readLogs() {
        val logsDir = getRealLogDirUseCase(Unit).data ?: return
        val dir = getRealLogFileDirUseCase(logsDir).data ?: return
        if (dir.uri != logDir?.uri) {
            // A new game session writes new log files.
            logDir = dir
            decksLogRead = 0
            powerLogRead = 0
        }
        dir.findFile(GetRealLogFileDirUseCase.DECKS_LOG)?.let { file ->
            val lines = readNewLines(file, decksLogRead)
            decksLogRead = lines.second
            findDeckCode(lines.first)?.let { onDeckCode(it) }
        }
        dir.findFile(GetRealLogFileDirUseCase.POWER_LOG)?.let { file ->
            val lines = readNewLines(file, powerLogRead)
            powerLogRead = lines.second
            var changed = false
            for (line in lines.first) {
                for (entry in powerParser.insert(line).completed) {
                    if (entry is PowerEntry.CreateGame) {
                        resetCounts()
                        changed = true
                    }
                    for (event in powerTagHandler.handle(entry)) {
                        changed = onZoneChanged(event) || changed
                    }
                }
            }
            if (changed) {
                publish()
            }
        }
    }

    /**
     * The lines written after [offset], and the offset after them. A file shorter than the offset
     * was started again and is read from its beginning.
     */
    private suspend fun readNewLines(file: DocumentFile, offset: Long): Pair<List<String>, Long> =
        withContext(Dispatchers.IO) {
            val start = if (file.length() < offset) 0L else offset
            val stream: InputStream = context.contentResolver.openInputStream(file.uri)
                ?: return@withContext Pair(emptyList<String>(), start)
            stream.use {
                it.skip(start)
                val bytes = it.readBytes()
                // Only whole lines are taken; a line still being written is read next time.
                val end = bytes.lastIndexOf('\n'.code.toByte()) + 1
                val text = String(bytes, 0, end, Charsets.UTF_8)
                Pair(text.lines().filter { line -> line.isNotBlank() }, start + end)
            }
        }

    /**
     * The code of the last deck the player queued with: the first deck-code line after the last
     * "Finding Game With Deck:".
     */
    private fun findDeckCode(lines: List<String>): String? {
        var found: String? = null
        var afterMarker = false
        for (line in lines) {
            if (line.contains(FINDING_GAME_MARKER)) {
                afterMarker = true
                continue
            }
            // Log lines start with a level and a time, e.g. "I 12:34:56.7890123 ".
            val text = line.trim().split(' ', limit = 3).getOrNull(2)?.trim() ?: continue
            // The deck's name ("### …") and id ("# Deck ID: …") lines come before its code.
            if (afterMarker && !text.startsWith("#") && DECK_CODE.matches(text)) {
                found = text
                afterMarker = false
            }
        }
        return found
    }

    private suspend fun onDeckCode(code: String) {
        if (code == deckCode) {
            return
        }
        val parsed = parseDeckCodeUseCase(code)
        if (parsed is Result.Error) {
            Utils.d(TAG, "bad deck code: ${parsed.exception}")
            return
        }
        deckCode = code
        deck = parsed.data
        resetCounts()
        publish()
    }

    private fun resetCounts() {
        mainCounts.clear()
        extraCounts.clear()
        deck?.cards?.forEach { (dbfId, count) ->
            cardsByDbfId[dbfId]?.id?.let { mainCounts[it] = count }
        }
    }

    /**
     * True when a count changed. Only the player's own cards with a known id count.
     */
    private fun onZoneChanged(event: ZonePositionChangedEvent): Boolean {
        val cardId = event.cardId ?: return false
        if (!event.isOurZone) {
            return false
        }
        val original = deck?.cards?.let { cards -> cards[cardsById[cardId]?.dbfId] } ?: 0
        return when {
            event.fromZone == Zone.Deck -> {
                val extra = extraCounts[cardId] ?: 0
                if (extra > 0) {
                    extraCounts[cardId] = extra - 1
                    true
                } else {
                    val left = mainCounts[cardId] ?: return false
                    mainCounts[cardId] = maxOf(0, left - 1)
                    true
                }
            }
            event.toZone == Zone.Deck -> {
                // A card of the list going back (e.g. the mulligan) refills it; any other card is
                // an extra one.
                val left = mainCounts[cardId] ?: 0
                if (left < original) {
                    mainCounts[cardId] = left + 1
                } else {
                    extraCounts[cardId] = (extraCounts[cardId] ?: 0) + 1
                }
                true
            }
            else -> false
        }
    }

    private fun publish() {
        callBack.onDataChanged(TAB_MAIN, toBeans(mainCounts))
        callBack.onDataChanged(TAB_EXTRA, toBeans(extraCounts))
        val side = LinkedHashMap<String, Int>()
        deck?.sideboardCards?.forEach { (dbfId, count) ->
            cardsByDbfId[dbfId]?.id?.let { side[it] = count }
        }
        callBack.onDataChanged(TAB_SIDE, toBeans(side))
    }

    /** The cards with copies left, cheapest first. */
    private fun toBeans(counts: Map<String, Int>): List<CardBean> {
        return counts.filter { it.value > 0 }
            .map { (id, count) -> CardBean(cardsById[id], count) }
            .sortedWith(compareBy({ it.card?.cost ?: 0 }, { it.card?.name ?: "" }))
    }

    companion object {
        private const val TAG = "DemoHsMarker"
        private const val READ_INTERVAL_MS = 1000L
        private const val TAB_MAIN = 0
        private const val TAB_EXTRA = 1
        private const val TAB_SIDE = 2
        private const val FINDING_GAME_MARKER = "Finding Game With Deck:"
        private val DECK_CODE = Regex("""[A-Za-z0-9+/]{12,}={0,2}""")
    }
}
