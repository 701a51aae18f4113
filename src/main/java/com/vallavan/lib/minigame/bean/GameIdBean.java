/*
 * A serializable ranking entry: the game id, the player's member id, nickname, avatar URL and
 * signature, and their score and rank.
 */
package com.vallavan.lib.minigame.bean;

import java.io.Serializable;

/**
 * A player's place in a ladder game's ranking (by game id).
 */
public class GameIdBean implements Serializable {

    /**
     * The game id is a string, while the member id below is an int.
     */
    private String game_id;
    private int mem_id;
    private String nickname;
    private String avatarUrl;
    private String signature;
    /**
     * The score is a string, so comparing scores needs parsing first; the rank is an int.
     */
    private String score;
    private int rank;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public int getMem_id() {
        return mem_id;
    }

    public void setMem_id(int mem_id) {
        this.mem_id = mem_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
