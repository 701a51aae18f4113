/*
 * Holds a ladder season's details as plain values, decoded by ApiUtil.getLadderSeasonInfo and read
 * by LadderAwardDialog, which shows the season name above an award text. Nothing is derived or
 * checked. The start and end dates stay strings, so no ordering between them is enforced, and
 * comparing them needs parsing first.
 */
package com.vallavan.lib.minigame.bean;

import java.io.Serializable;

/**
 * A ladder season of a game: its name, picture, dates, rules, awards, score kind and the ticket (coins) a round costs.
 */
public class SeasonInfoBean implements Serializable {

    private String season_name;
    private String season_pic;
    private String season_start;
    private String season_end;
    private String season_rule;
    private String season_award;
    private String rank_award;
    /**
     * The values of ladder_type get no meaning in this class; it is passed along as a bare int.
     */
    private int ladder_type;
    /**
     * The round's coin price as an int; a missing value reads as 0, which looks the same as a free
     * round. ApiUtil.spendCoin also takes its coin count as an int.
     */
    private int ticket;

    public String getSeason_name() {
        return season_name;
    }

    public void setSeason_name(String season_name) {
        this.season_name = season_name;
    }

    public String getSeason_pic() {
        return season_pic;
    }

    public void setSeason_pic(String season_pic) {
        this.season_pic = season_pic;
    }

    public String getSeason_start() {
        return season_start;
    }

    public void setSeason_start(String season_start) {
        this.season_start = season_start;
    }

    public String getSeason_end() {
        return season_end;
    }

    public void setSeason_end(String season_end) {
        this.season_end = season_end;
    }

    public String getSeason_rule() {
        return season_rule;
    }

    public void setSeason_rule(String season_rule) {
        this.season_rule = season_rule;
    }

    public String getSeason_award() {
        return season_award;
    }

    public void setSeason_award(String season_award) {
        this.season_award = season_award;
    }

    public String getRank_award() {
        return rank_award;
    }

    public void setRank_award(String rank_award) {
        this.rank_award = rank_award;
    }

    public int getLadder_type() {
        return ladder_type;
    }

    public void setLadder_type(int ladder_type) {
        this.ladder_type = ladder_type;
    }

    public int getTicket() {
        return ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }
}
