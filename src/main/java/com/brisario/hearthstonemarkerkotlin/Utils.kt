package com.brisario.hearthstonemarkerkotlin

import android.os.Build
import android.util.Log

object Utils {

    /**
     * True where the game's Android/data folder is read with plain file access (all-files
     * access); false on Android 11 and 12, where it is reached through a granted document tree.
     */
    @JvmStatic
    fun useFileManagePermission(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
