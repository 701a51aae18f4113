package com.vallavan.lib.minigame.bean;

import java.io.Serializable;

/**
 * A bottom tab of the game centre: its page id, title, kind (0 a game-centre page, 1 the me page) and icons.
 */
public class TabBean implements Serializable {

    private int id;
    private String name;
    private int tabType;
    private String icon;
    private String selectedIcon;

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

    public int getTabType() {
        return tabType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }
}
