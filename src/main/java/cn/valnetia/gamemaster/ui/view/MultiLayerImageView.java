package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/**
 * Icon drawn in three stacked layers: a background, the image on it and a cover on top (the growth
 * center's privilege icons, covered while locked).
 */
public class MultiLayerImageView extends FrameLayout {

    private final ImageView backgroundLayer;
    private final ImageView imageLayer;
    private final ImageView coverLayer;

    public MultiLayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundLayer = addLayer(context);
        imageLayer = addLayer(context);
        coverLayer = addLayer(context);
    }

    private ImageView addLayer(Context context) {
        ImageView layer = new ImageView(context);
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layer;
    }

    public void setBackground(@DrawableRes int resId) {
        backgroundLayer.setImageResource(resId);
    }

    public void setImage(@DrawableRes int resId) {
        imageLayer.setImageResource(resId);
    }

    public void setCover(@DrawableRes int resId) {
        coverLayer.setImageResource(resId);
    }
}
