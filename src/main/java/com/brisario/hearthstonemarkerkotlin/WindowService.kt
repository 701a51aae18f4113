/*
 * Starts and stops one deck-card observer held in companion-object state. start builds a
 * DeckCardObserverImpl from parsers, use cases, the application context and the caller's callback.
 * It then gives the observer a main-thread coroutine scope, and stop cancels that scope. Each
 * start replaces both lateinit fields.
 */
package com.brisario.hearthstonemarkerkotlin

import android.content.Context
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

class WindowService {

    companion object {
        private lateinit var deckCardObserver: DeckCardObserver
        private lateinit var coroutineScope: CoroutineScope

        @JvmStatic
        fun start(applicationContext: Context, callBack: GamemasterCallBack) {
            deckCardObserver = DeckCardObserverImpl(
                PowerParserImpl(),
                PowerTagHandlerImpl(),
                GetAllCardUseCase(),
                ParseDeckCodeUseCase(),
                GetRealLogDirUseCase(applicationContext),
                GetRealLogFileDirUseCase(applicationContext),
                callBack,
                applicationContext
            )
            coroutineScope = CoroutineScope(Dispatchers.Main)
            deckCardObserver.init(coroutineScope)
        }

        @JvmStatic
        fun stop() {
            try {
                // Calling stop before any start throws UninitializedPropertyAccessException, which
                // this catch swallows.
                coroutineScope.cancel()
            } catch (ignored: Exception) {}
        }

        interface GamemasterCallBack {
            fun onDataChanged(tab: Int, list: List<CardBean>)
        }
    }
}
