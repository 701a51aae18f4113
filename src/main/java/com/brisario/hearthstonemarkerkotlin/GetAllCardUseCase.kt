package com.brisario.hearthstonemarkerkotlin

import kotlinx.coroutines.Dispatchers

/**
 * The card database synced from cards.json; empty before a sync.
 */
class GetAllCardUseCase : UseCase<Unit, List<Card>>(Dispatchers.IO) {
    override suspend fun execute(parameters: Unit): List<Card> {
        return HearthStoneDeckDataManager.getInstance().cardList ?: emptyList()
    }
}
