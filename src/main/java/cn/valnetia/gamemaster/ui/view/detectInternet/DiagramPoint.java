/*
 * Holds a fixed x/y position in float coordinates; both values are set once at construction and
 * only read after that.
 */
package cn.valnetia.gamemaster.ui.view.detectInternet;

/**
 * 图上的一个点（节点、路径点、标签和图标的位置）
 */
public class DiagramPoint {
    private final float x;
    private final float y;

    public DiagramPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

}
