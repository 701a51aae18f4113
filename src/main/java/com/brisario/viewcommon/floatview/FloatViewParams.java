package com.brisario.viewcommon.floatview;

/**
 * Size and top-left position of a float view, with the screen size it was computed for.
 */
public class FloatViewParams {
    public int x;
    public int y;
    public int width;
    public int height;
    public int screenWidth;
    public int screenHeight;
    /**
     * Free tag a view keeps with its params (side, role or target type).
     */
    public int type;
    /**
     * Longer and shorter screen side at the time the params were made.
     */
    public int maxSize;
    public int minSize;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    @Override
    public String toString() {
        return "FloatViewParams{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height
                + ", screenWidth=" + screenWidth + ", screenHeight=" + screenHeight + ", type=" + type + '}';
    }

    /**
     * A remembered top-left position of a float view.
     */
    public static class FloatPosition {
        private final int x;
        private final int y;

        public FloatPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
