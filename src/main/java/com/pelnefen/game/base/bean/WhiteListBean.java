package com.pelnefen.game.base.bean;

import java.util.List;

/**
 * The app package names the server allows the mini games to open (stored as WHITE_LIST).
 */
public class WhiteListBean {

    private List<String> packagenames;

    public List<String> getPackagenames() {
        return packagenames;
    }

    public void setPackagenames(List<String> packagenames) {
        this.packagenames = packagenames;
    }
}
