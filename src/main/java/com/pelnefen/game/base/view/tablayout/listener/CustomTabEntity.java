package com.pelnefen.game.base.view.tablayout.listener;

/** One tab of a CommonTabLayout: its title and its selected / unselected icons. */
public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
