package com.brisario.hearthstonemarkerkotlin

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.Dispatchers

/**
 * The folder holding the current session's Power.log and Decks.log: the newest
 * Hearthstone_<date> folder inside the logs folder, or the logs folder itself when the game
 * writes no session folders; null while neither holds a Power.log.
 */
class GetRealLogFileDirUseCase(@Suppress("UNUSED_PARAMETER") context: Context) : UseCase<DocumentFile, DocumentFile?>(Dispatchers.IO) {

    override suspend fun execute(parameters: DocumentFile): DocumentFile? {
        val newestSession = parameters.listFiles()
            .filter { it.isDirectory && it.name?.startsWith(SESSION_PREFIX) == true }
            .maxByOrNull { it.name ?: "" }
        val dir = newestSession ?: parameters
        return if (dir.findFile(POWER_LOG) != null) dir else null
    }

    companion object {
        const val POWER_LOG = "Power.log"
        const val DECKS_LOG = "Decks.log"
        private const val SESSION_PREFIX = "Hearthstone_"
    }
}
