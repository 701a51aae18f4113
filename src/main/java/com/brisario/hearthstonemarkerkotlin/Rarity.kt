package com.brisario.hearthstonemarkerkotlin

import androidx.annotation.ColorRes
import cn.valnetia.gamemaster.R

/**
 * Card rarities as cards.json names them (matched ignoring case), with the colour a card name is
 * shown in.
 */
enum class Rarity(@get:ColorRes val colorRes: Int) {
    FREE(R.color.white),
    COMMON(R.color.white),
    RARE(R.color.color_75A0EF),
    EPIC(R.color.color_CE7FF9),
    LEGENDARY(R.color.color_F3C147),
}
