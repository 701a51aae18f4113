/*
 * A serializable game category with an id and a display name, set through plain getters and
 * setters.
 */
package com.vallavan.lib.minigame.bean;

import java.io.Serializable;

/**
 * A game category of the all-categories page.
 */
public class GameCategory implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
