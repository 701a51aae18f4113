package com.pelnefen.game.cgc.util;

import android.graphics.Point;
import android.view.View;

public class CGCUtil {

    /** A point in one view's coordinates moved into another's (both on screen). */
    public static Point convertPoint(Point point, View from, View to) {
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getLocationOnScreen(fromLocation);
        to.getLocationOnScreen(toLocation);
        return new Point(point.x + fromLocation[0] - toLocation[0], point.y + fromLocation[1] - toLocation[1]);
    }
}
