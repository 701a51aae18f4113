package com.vallavan.lib.minigame.bean;

/** A player's place in a ladder game's ranking, as the rank lists give it. */
public class LadderRankPlayer extends GameIdBean {
}
