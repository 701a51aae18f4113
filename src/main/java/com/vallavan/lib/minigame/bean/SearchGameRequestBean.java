package com.vallavan.lib.minigame.bean;

/**
 * A game search: the words, the page and the games per page.
 */
public class SearchGameRequestBean {

    private String key;
    private int page;
    private int limit;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
