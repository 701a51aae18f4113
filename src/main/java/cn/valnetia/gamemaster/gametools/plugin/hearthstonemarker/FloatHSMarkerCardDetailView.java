/*
 * Floating view that shows one card image in a fixed 180 × 246 dp window, loaded by Glide from the
 * URL given to the constructor.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.bumptech.glide.Glide;
import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

/**
 *
 * 炉石卡牌详细view
 *
 */
@SuppressLint("ViewConstructor")
public class FloatHSMarkerCardDetailView extends AbstractFloatView {

    /**
     * 卡牌的宽度
     */
    private static final int CARD_WIDTH = DisplayUtil.dpToPx(AppMain.getContext(), 180);
    /**
     * 卡牌的高度
     */
    public static final int CARD_HEIGHT = DisplayUtil.dpToPx(AppMain.getContext(), 246);

    /**
     * Read in initFloatViewParams and copied into the params.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 卡牌详情页
     */
    private ImageView cardImage;
    /**
     * view内容
     */
    private View contentView;

    /**
     * The layout is inflated and the image load started during construction, so the URL must be
     * known when the view is created.
     */
    public FloatHSMarkerCardDetailView(Context context, String imageUrl) {
        super(context);
        loadCardImage(imageUrl);
    }

    /**
     * 加载牌图片
     */

    @SuppressLint("ClickableViewAccessibility")
    private void loadCardImage(String imageUrl) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_hsmarker_card_detail_view, this);
        cardImage = contentView.findViewById(R.id.hs_card_detail);
        // Any exception from starting the Glide load is caught and ignored, and construction
        // carries on.
        try {
            Glide.with(getContext()).load(imageUrl).into(cardImage);
        } catch (Exception e) {
        }
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, @Nullable FloatViewParams.FloatPosition floatPosition) {
        FloatViewParams floatViewParams = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);

        floatViewParams.width = CARD_WIDTH;
        floatViewParams.height = CARD_HEIGHT;

        // A saved position is used unchanged. Otherwise the card starts 100 px from the left and a
        // fifth of the way down, for example y 216 on a 1080 px high screen.
        if (floatPosition != null) {
            floatViewParams.x = floatPosition.getX();
            floatViewParams.y = floatPosition.getY();
        } else {
            floatViewParams.x = 100;
            floatViewParams.y = screenHeight / 5;
        }

        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        // Stored on the view as well as returned, so the base class field holds the same object.
        this.floatViewParams = floatViewParams;

        return floatViewParams;
    }
}
