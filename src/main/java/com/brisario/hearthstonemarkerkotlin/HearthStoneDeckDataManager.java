/*
 * Process-wide holder for a card list and an optional callback. It is created lazily with
 * double-checked locking on a volatile instance, so every caller gets the same object.
 */
package com.brisario.hearthstonemarkerkotlin;

import androidx.annotation.Nullable;

import java.util.List;

public class HearthStoneDeckDataManager {

    private volatile String dirName;
    private List<Card> cardList;

    private HearthStoneDeckDataManager(){

    }
    private static volatile HearthStoneDeckDataManager instance = null;
    public static HearthStoneDeckDataManager getInstance() {
        if(instance == null) {
            synchronized (HearthStoneDeckDataManager.class) {
                if(instance == null) {
                    instance = new HearthStoneDeckDataManager();
                }
            }
        }
        return instance;
    }
    /**
     * Returns whatever was last set, or null before any setCardList call; the list is stored by
     * reference, not copied.
     */
    public List<Card> getCardList() {
        return cardList;
    }

    public void setCardList(List<Card> cardList) {
        this.cardList = cardList;
    }

    @Nullable
    private CallBack callBack;

    public interface CallBack {
        void restart();
    }

    public void setCallBack(@Nullable CallBack callBack) {
        this.callBack = callBack;
    }
}
