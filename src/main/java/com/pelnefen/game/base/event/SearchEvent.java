package com.pelnefen.game.base.event;

/** Posted to search for the given words (a hot word or a history entry was tapped). */
public class SearchEvent {

    public String words;

    public SearchEvent(String words) {
        this.words = words;
    }
}
