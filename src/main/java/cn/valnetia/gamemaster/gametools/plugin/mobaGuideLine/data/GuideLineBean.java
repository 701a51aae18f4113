/*
 * Describes one guide line as screen-relative float ratios: the left and right ends of a long
 * axis, a centre Y, and high and low minor-axis extents. Gson maps these five fields by their
 * SerializedName keys. lineName and checked have no annotation, so Gson matches them by field
 * name. The constructor leaves those two at null and false until they are set. Getters and setters
 * read and write the fields with no range checks.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class GuideLineBean {

    /**
     * Not set by the constructor, so it stays null until setLineName runs or Gson finds a
     * "lineName" key.
     */
    private String lineName;
    /**
     * Selection flag, false on a freshly constructed instance.
     */
    private boolean checked;
    /**
     * 长轴左侧的比例
     */
    @SerializedName("longAxisLeftRatio")
    private float longAxisLeftRatio;

    /**
     * 长轴右侧的比例
     */
    @SerializedName("longAxisRightRatio")
    private float longAxisRightRatio;

    /**
     * 中心点Y的比例
     */
    @SerializedName("centerYPointRatio")
    private float centerYPointRatio;

    /**
     * 高位线短轴在屏幕的比例
     */
    @SerializedName("highMinorAxisScreenRatio")
    private float highMinorAxisScreenRatio;

    /**
     * 低位线短轴在屏幕的比例
     */
    @SerializedName("lowMinorAxisScreenRatio")
    private float lowMinorAxisScreenRatio;

    /**
     * The five arguments share the float type, so a swapped pair still compiles. The order is left
     * end, right end, centre Y, high minor axis, low minor axis.
     */
    public GuideLineBean(float longAxisLeftRatio, float longAxisRightRatio, float centerYPointRatio, float highMinorAxisScreenRatio, float lowMinorAxisScreenRatio) {
        this.longAxisLeftRatio = longAxisLeftRatio;
        this.longAxisRightRatio = longAxisRightRatio;
        this.centerYPointRatio = centerYPointRatio;
        this.highMinorAxisScreenRatio = highMinorAxisScreenRatio;
        this.lowMinorAxisScreenRatio = lowMinorAxisScreenRatio;
    }

    public float getCenterYPointRatio() {
        return centerYPointRatio;
    }

    public float getHighMinorAxisScreenRatio() {
        return highMinorAxisScreenRatio;
    }

    public String getLineName() {
        return lineName;
    }

    public float getLongAxisLeftRatio() {
        return longAxisLeftRatio;
    }

    public float getLongAxisRightRatio() {
        return longAxisRightRatio;
    }

    public float getLowMinorAxisScreenRatio() {
        return lowMinorAxisScreenRatio;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCenterYPointRatio(float centerYPointRatio) {
        this.centerYPointRatio = centerYPointRatio;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setHighMinorAxisScreenRatio(float highMinorAxisScreenRatio) {
        this.highMinorAxisScreenRatio = highMinorAxisScreenRatio;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setLongAxisLeftRatio(float longAxisLeftRatio) {
        this.longAxisLeftRatio = longAxisLeftRatio;
    }

    public void setLongAxisRightRatio(float longAxisRightRatio) {
        this.longAxisRightRatio = longAxisRightRatio;
    }

    public void setLowMinorAxisScreenRatio(float lowMinorAxisScreenRatio) {
        this.lowMinorAxisScreenRatio = lowMinorAxisScreenRatio;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a single-line log string of all seven fields, including the unannotated lineName
        // and checked.
        return "GuideLineBean{" +
                "lineName='" + lineName +
                ", checked=" + checked +
                ", longAxisLeftRatio=" + longAxisLeftRatio +
                ", longAxisRightRatio=" + longAxisRightRatio +
                ", centerYPointRatio=" + centerYPointRatio +
                ", highMinorAxisScreenRatio=" + highMinorAxisScreenRatio +
                ", lowMinorAxisScreenRatio=" + lowMinorAxisScreenRatio +
                '}';
    }
}
