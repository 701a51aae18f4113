/*
 * Holds the crosshair settings (style, color index, scale and alpha) and converts them to and from
 * JSON with Gson under the short keys a to d.
 */
package cn.valnetia.gamemaster.gametools.plugin.frontSight;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class FrontSightConfig {

    private static final int DEFAULT_STYLE = 0;
    private static final int DEFAULT_COLOR_INDEX = 0;
    /**
     * Defaults from createDefault are style 0 (cross), color index 0, mid scale 50 and alpha 255,
     * the top of its 0 to 255 range.
     */
    private static final int DEFAULT_SCALE = 50;
    private static final int MAX_ALPHA = 255;

    /**
     * Keys missing from the JSON stay 0 rather than taking the createDefault values, since Gson
     * builds this class without running its constructor.
     */
    public static FrontSightConfig fromJson(String json) {
        return new Gson().fromJson(json, FrontSightConfig.class);
    }

    public static FrontSightConfig createDefault() {
        return new FrontSightConfig(DEFAULT_STYLE, DEFAULT_COLOR_INDEX, DEFAULT_SCALE, MAX_ALPHA);
    }

    // 准星样式，0：十字准星，1：间隙准星，2：圆圈准星，3：点圆准星
    @SerializedName("a")
    private int style;
    @SerializedName("b")
    private int colorIndex; //颜色索引
    @SerializedName("c")
    private int scale; //缩放比例，取值范围（0~100）
    @SerializedName("d")
    private int alpha; //透明度，取值范围（0~255）

    public FrontSightConfig(int style, int colorIndex, int scale, int alpha) {
        this.style = style;
        this.colorIndex = colorIndex;
        this.scale = scale;
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getScale() {
        return scale;
    }

    public int getStyle() {
        return style;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * No clamping is done here, so callers must keep scale within 0 to 100 and alpha within 0 to
     * 255.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
