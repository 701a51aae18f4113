package com.brisario.viewcommon.swipemenulistview;

/** Fills each row's swipe menu. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
