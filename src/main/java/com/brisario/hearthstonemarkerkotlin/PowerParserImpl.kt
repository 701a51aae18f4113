/*
 * Fed one log line at a time in log order, insert returns the entries that line finished. Tag
 * change, game start and block start lines become entries at once. Entity statements wait in
 * openHeader and openTags, gather the tag lines after them, and closeOpenEntry builds them when
 * the next game-state statement arrives, so the log's last entity stays open until another
 * statement comes.
 */
package com.brisario.hearthstonemarkerkotlin

/**
 * Turns lines of the game's Power.log into [PowerEntry]s. Only the game-state lines are read
 * (the log repeats each of them for its task list). Entity statements span several lines: the
 * header and its indented `tag=… value=…` lines, so an entry is complete when the next statement
 * starts.
 */
class PowerParserImpl : BlockTagStack {

    /**
     * Header of the entity statement being gathered; null while none is open, and tag lines are
     * then dropped.
     */
    private var openHeader: String? = null
    private val openTags = LinkedHashMap<String, String>()

    override fun insert(line: String): InsertStackResult {
        val start = line.indexOf(GAME_STATE_PREFIX)
        // Lines from other log sources leave the open entry untouched.
        if (start < 0) {
            return InsertStackResult(emptyList())
        }
        val body = line.substring(start + GAME_STATE_PREFIX.length).trim()
        // Example: `tag=ZONE value=HAND` stores ZONE to HAND; a repeated tag keeps its last value.
        val tagMatch = TAG_LINE.matchEntire(body)
        if (tagMatch != null) {
            if (openHeader != null) {
                openTags[tagMatch.groupValues[1]] = tagMatch.groupValues[2]
            }
            return InsertStackResult(emptyList())
        }
        val completed = ArrayList<PowerEntry>()
        // Any other statement ends the open entity first, so that entity comes before this line's
        // own entry; statements not listed below only do this.
        closeOpenEntry()?.let { completed.add(it) }
        when {
            body.startsWith("CREATE_GAME") -> completed.add(PowerEntry.CreateGame)
            body.startsWith("BLOCK_START") -> completed.add(PowerEntry.BlockStart)
            body.startsWith("FULL_ENTITY") || body.startsWith("SHOW_ENTITY")
                    || body.startsWith("CHANGE_ENTITY") -> openHeader = body
            body.startsWith("TAG_CHANGE") -> parseTagChange(body)?.let { completed.add(it) }
        }
        return InsertStackResult(completed)
    }

    private fun closeOpenEntry(): PowerEntry? {
        val header = openHeader ?: return null
        // Copied before clearing, because the entry keeps the map while openTags is reused.
        val tags = HashMap(openTags)
        openHeader = null
        openTags.clear()
        // Matches either `] CardID=X` after an entity bracket or `Creating ID=N CardID=X`; an
        // empty X gives null.
        val cardMatch = CARD_ID.find(header)
        val cardId = (cardMatch?.groups?.get(1)?.value ?: cardMatch?.groups?.get(2)?.value)
            ?.takeIf { it.isNotEmpty() }
        // A `Creating ID=12 CardID=CS2_029` header gives FullEntity(12, "CS2_029", tags) without
        // needing a bracket.
        CREATING_ID.find(header)?.let {
            return PowerEntry.FullEntity(it.groupValues[1].toInt(), cardId, tags)
        }
        // A header naming no card entity, such as the game or a player, yields nothing and its
        // tags are lost.
        val entity = parseEntity(header) ?: return null
        return if (header.startsWith("FULL_ENTITY")) {
            PowerEntry.FullEntity(entity.id, cardId ?: entity.cardId, tags)
        } else {
            PowerEntry.ShowEntity(entity, cardId, tags)
        }
    }

    private fun parseTagChange(body: String): PowerEntry? {
        val entity = parseEntity(body) ?: return null
        // The tag must directly follow the entity's closing bracket.
        val match = TAG_CHANGE_TAIL.find(body) ?: return null
        return PowerEntry.TagChange(entity, match.groupValues[1], match.groupValues[2])
    }

    companion object {
        private const val GAME_STATE_PREFIX = "GameState.DebugPrintPower() -"
        private val TAG_LINE = Regex("""tag=(\S+) value=(\S*)""")
        private val TAG_CHANGE_TAIL = Regex("""\] tag=(\S+) value=(\S*)""")
        private val CREATING_ID = Regex("""Creating ID=(\d+)""")
        private val CARD_ID = Regex("""\] CardID=(\S*)|Creating ID=\d+ CardID=(\S*)""")
        private val ENTITY = Regex(
            """\[entityName=.*? id=(\d+) zone=(\S+) zonePos=(\d+) cardId=(\S*) player=(\d+)\]"""
        )

        /**
         * The card entity a statement names in `[entityName=… id=… zone=… zonePos=… cardId=…
         * player=…]`; null for the game or a player.
         */
        fun parseEntity(text: String): Entity? {
            val match = ENTITY.find(text) ?: return null
            val values = match.groupValues
            return Entity(
                id = values[1].toInt(),
                cardId = values[4].takeIf { it.isNotEmpty() },
                zone = values[2].toZone(fallback = Zone.Unknown),
                zonePosition = values[3].toInt(),
                player = values[5].toInt(),
            )
        }
    }
}
