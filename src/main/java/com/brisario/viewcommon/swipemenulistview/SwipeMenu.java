package com.brisario.viewcommon.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The buttons a row shows when swiped open. */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
