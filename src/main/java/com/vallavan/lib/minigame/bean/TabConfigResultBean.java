package com.vallavan.lib.minigame.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The game centre's bottom tabs: whether they are on (tabstatus 2) and the tabs.
 */
public class TabConfigResultBean implements Serializable {

    private int tabstatus;
    private List<TabBean> tablist;

    public int getTabstatus() {
        return tabstatus;
    }

    public void setTabstatus(int tabstatus) {
        this.tabstatus = tabstatus;
    }

    public List<TabBean> getTablist() {
        return tablist;
    }

    public void setTablist(List<TabBean> tablist) {
        this.tablist = tablist;
    }
}
