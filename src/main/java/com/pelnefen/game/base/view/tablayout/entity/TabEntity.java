/*
 * Holds a tab's title and two icon resource ids, all fixed at construction, and exposes them
 * through CustomTabEntity. CommonTabLayout reads only the title from it.
 */
package com.pelnefen.game.base.view.tablayout.entity;

import com.pelnefen.game.base.view.tablayout.listener.CustomTabEntity;

public class TabEntity implements CustomTabEntity {

    private final String title;
    /**
     * Stored and returned as given; nothing here checks that these are valid resource ids.
     */
    private final int selectedIcon;
    private final int unSelectedIcon;

    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
