/*
 * Holds a single keyword string with a getter and setter; nothing is checked or trimmed.
 */
package com.vallavan.lib.minigame.bean;

/**
 * A recommended search word.
 */
public class SearchKeywordBean {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
