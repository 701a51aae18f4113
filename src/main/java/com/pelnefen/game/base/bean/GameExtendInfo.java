package com.pelnefen.game.base.bean;

import java.io.Serializable;

/**
 * Where a game was opened from in the game centre (position, centre id and source, list style), handed on with the game.
 */
public class GameExtendInfo implements Serializable {

    private int gc_id;
    private String gc_source;
    private int position;
    private int compact;

    public int getGc_id() {
        return gc_id;
    }

    public void setGc_id(int gc_id) {
        this.gc_id = gc_id;
    }

    public String getGc_source() {
        return gc_source;
    }

    public void setGc_source(String gc_source) {
        this.gc_source = gc_source;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCompact() {
        return compact;
    }

    public void setCompact(int compact) {
        this.compact = compact;
    }

    /** Takes the other's values; null leaves these as they are. */
    public void setGameExtendInfo(GameExtendInfo info) {
        if (info != null) {
            gc_id = info.gc_id;
            gc_source = info.gc_source;
            position = info.position;
            compact = info.compact;
        }
    }
}
