/*
 * Pairs a recognized shop card with its lineup hero and derives from the card's rectangle both its
 * bounds and a square hint area near the bottom-right corner. The dp sizes are converted to pixels
 * once, when the class loads.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.ShopCards;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.AppContextProvider;

public class SelectedShopCardBean {

    private static final int SIZE = DisplayUtil.dpToPx(AppContextProvider.getContext(), 44f);
    private static final int RIGHT_MARGIN = DisplayUtil.dpToPx(AppContextProvider.getContext(), 15f);

    private static final int BOTTOM_MARGIN = DisplayUtil.dpToPx(AppContextProvider.getContext(), 40f);

    public final @NonNull
    ShopCards.ShopCardItem item;

    public final @NonNull
    JccHero jccHero;

    public float left;
    public float top;

    public float right;
    public float bottom;

    public float leftHint;
    public float topHint;

    public float rightHint;
    public float bottomHint;

    public SelectedShopCardBean(@NonNull ShopCards.ShopCardItem item, @NonNull JccHero hero) {
        this.item = item;
        jccHero = hero;
        parsePosition();
    }

    /**
     * Reads the card rectangle as [x, y, width, height]. The hint is a SIZE square inset
     * RIGHT_MARGIN from the right edge and BOTTOM_MARGIN from the bottom edge. At one pixel per
     * dp, [100, 200, 60, 80] gives right 160, bottom 280, hint right 145, hint left 101, hint
     * bottom 240 and hint top 196. A missing rectangle, or one without four values, leaves every
     * position at 0.
     */
    public void parsePosition() {
        if (item.getCardRect() == null || item.getCardRect().length != 4) {
            return;
        }
        left = item.getCardRect()[0];
        top = item.getCardRect()[1];
        right = left + item.getCardRect()[2];
        bottom = top + item.getCardRect()[3];
        rightHint = right - RIGHT_MARGIN;
        bottomHint = bottom - BOTTOM_MARGIN;
        leftHint = rightHint - SIZE;
        topHint = bottomHint - SIZE;
    }
}
