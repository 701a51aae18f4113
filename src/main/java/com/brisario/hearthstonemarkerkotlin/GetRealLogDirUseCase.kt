package com.brisario.hearthstonemarkerkotlin

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import com.brisario.viewcommon.utils.ExternalStorageUtil
import kotlinx.coroutines.Dispatchers
import java.io.File

/**
 * The folder the game writes its logs to (files/Logs in its Android/data folder, as log.config
 * asks), read with plain file access or through the granted document tree; null when it does not
 * exist yet.
 */
class GetRealLogDirUseCase(private val context: Context) : UseCase<Unit, DocumentFile?>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit): DocumentFile? {
        if (Utils.useFileManagePermission()) {
            val logs = File(ExternalStorageUtil.getDataFilePath(GAME_PACKAGE), "files/$LOGS_DIR")
            return if (logs.isDirectory) DocumentFile.fromFile(logs) else null
        }
        val tree = DocumentFile.fromTreeUri(context, ExternalStorageUtil.getDataUri(GAME_PACKAGE)) ?: return null
        // The granted tree is either the game's own folder or Android/data above it.
        val gameDir = if (tree.uri.toString().contains(GAME_PACKAGE)) tree else tree.findFile(GAME_PACKAGE)
        return gameDir?.findFile("files")?.findFile(LOGS_DIR)
    }

    companion object {
        const val GAME_PACKAGE = "com.blizzard.wtcg.hearthstone"
        private const val LOGS_DIR = "Logs"
    }
}
