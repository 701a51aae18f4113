/*
 * Implements the guide-line panel as a float view built over one game's hero list. Picking a hero
 * leaves only that hero checked, saves the whole game bean through MobaGuideLineDataManager, and
 * redraws that hero's lines. The edit button hides the hero list and hands the checked hero's
 * first line, or a default line, to GuideLineLineEditView. Its listener writes the result back to
 * the hero, saves again, restores the list and redraws. Every change goes into the
 * HeroGuideLineBean objects inside gameBean, so what is saved is always that shared bean.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GameGuideLineBean;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GuideLineBean;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.HeroGuideLineBean;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide-line panel the ball opens: pick the hero whose lines are drawn, edit them with
 * {@link GuideLineLineEditView}, and save them for the foreground game.
 */
@SuppressLint("ViewConstructor")
public class FloatMobaActionView extends AbstractFloatView {
    /**
     * Converted to pixels in initFloatViewParams.
     */
    private static final int PANEL_WIDTH_DP = 300;

    /**
     * Used for a hero that has no line yet: verticals at a quarter from each side, the horizontal
     * line across the middle.
     */
    private static final float DEFAULT_LEFT_RATIO = 0.25f;
    private static final float DEFAULT_RIGHT_RATIO = 0.75f;
    private static final float DEFAULT_CENTER_Y_RATIO = 0.5f;
    private static final float DEFAULT_HIGH_MINOR_RATIO = 0.3f;
    private static final float DEFAULT_LOW_MINOR_RATIO = 0.7f;

    /**
     * When this is null the hero list stays empty. No hero can then be checked, so the edit button
     * does nothing.
     */
    @Nullable
    private final GameGuideLineBean gameBean;
    private final LinearLayout heroList;
    private final View listPanel;
    private final GuideLineLineEditView editView;

    public FloatMobaActionView(@NonNull Context context, @Nullable GameGuideLineBean gameBean) {
        super(context);
        this.gameBean = gameBean;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_moba_action_view, this);
        heroList = rootView.findViewById(R.id.moba_action_hero_list);
        listPanel = rootView.findViewById(R.id.moba_action_list_panel);
        editView = rootView.findViewById(R.id.moba_action_line_edit);
        editView.setGuideLineEditListener(this::onGuideLineEdit);
        rootView.findViewById(R.id.moba_action_close).setOnClickListener(v -> close());
        rootView.findViewById(R.id.moba_action_edit).setOnClickListener(v -> startEdit());
        bindHeroes();
    }

    /**
     * Returns the bean's own list, so checks set on its elements change what saveGuideLine writes.
     * A missing list yields a new empty one.
     */
    private List<HeroGuideLineBean> heroes() {
        if (gameBean == null || gameBean.getHeroGuideLineBeanList() == null) {
            return new ArrayList<>();
        }
        return gameBean.getHeroGuideLineBeanList();
    }

    /**
     * selectHero leaves at most one hero checked, but stored data could have several; in that case
     * the first in list order wins. Returns null when none is checked.
     */
    @Nullable
    private HeroGuideLineBean checkedHero() {
        for (HeroGuideLineBean hero : heroes()) {
            if (hero.isChecked()) {
                return hero;
            }
        }
        return null;
    }

    private void bindHeroes() {
        // The rows are cleared first, so rebinding after a selection does not add duplicates.
        heroList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (HeroGuideLineBean hero : heroes()) {
            TextView item = (TextView) inflater.inflate(R.layout.item_moba_action_hero, heroList, false);
            item.setText(hero.getHeroName());
            item.setSelected(hero.isChecked());
            item.setOnClickListener(v -> selectHero(hero));
            heroList.addView(item);
        }
    }

    /**
     * Checks only this hero, draws its lines and shows its name on the ball.
     */
    private void selectHero(HeroGuideLineBean selected) {
        for (HeroGuideLineBean hero : heroes()) {
            // Heroes are compared by identity, so only the exact object that was tapped ends up
            // checked.
            hero.setChecked(hero == selected);
        }
        bindHeroes();
        MobaGuideLineDataManager.getInstance().saveGuideLine(gameBean);
        // The selected hero's list may be null or empty here.
        MobaGuideLineUtils.showGuideLines(true, selected.getHeroName(), selected.getGuideLineBeanList());
        MobaGuideLineUtils.notifyHeroChanged(selected.getHeroName());
    }

    private void startEdit() {
        HeroGuideLineBean hero = checkedHero();
        if (hero == null) {
            return;
        }
        List<GuideLineBean> lines = hero.getGuideLineBeanList();
        // Only the first line is edited. Since onGuideLineEdit replaces the whole list with the
        // one edited line, any further lines are dropped when the edit is saved.
        GuideLineBean line = lines == null || lines.isEmpty()
                ? new GuideLineBean(DEFAULT_LEFT_RATIO, DEFAULT_RIGHT_RATIO, DEFAULT_CENTER_Y_RATIO,
                DEFAULT_HIGH_MINOR_RATIO, DEFAULT_LOW_MINOR_RATIO)
                : lines.get(0);
        editView.setGuideLineBean(line);
        listPanel.setVisibility(GONE);
        editView.setVisibility(VISIBLE);
        // resetStep is called after the editor is made visible, so the edit starts from its first
        // step.
        editView.resetStep();
    }

    /**
     * The edited line replaces the hero's lines; null deletes them. Either way it is saved and the
     * hero's lines are drawn again.
     */
    private void onGuideLineEdit(@Nullable GuideLineBean edited) {
        HeroGuideLineBean hero = checkedHero();
        // If no hero is checked nothing is saved, and showGuideLines receives false and nulls.
        if (hero != null) {
            List<GuideLineBean> lines = new ArrayList<>();
            if (edited != null) {
                lines.add(edited);
            }
            hero.setGuideLineBeanList(lines);
            MobaGuideLineDataManager.getInstance().saveGuideLine(gameBean);
        }
        // The list panel comes back whether or not anything was saved.
        editView.setVisibility(GONE);
        listPanel.setVisibility(VISIBLE);
        MobaGuideLineUtils.showGuideLines(hero != null, hero == null ? null : hero.getHeroName(),
                hero == null ? null : hero.getGuideLineBeanList());
    }

    /**
     * Back to the ball; the chosen hero's lines stay drawn.
     */
    private void close() {
        MobaGuideLineUtils.applyFloatWindowState(true, false, false);
    }

    /**
     * Centred on the screen, as wide as the panel and as high as its content.
     */
    @Override
    public FloatViewParams initFloatViewParams(Context context, @Nullable FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        int screenWidth = DisplayUtil.getScreenWidth(context, true);
        int screenHeight = DisplayUtil.getScreenHeight(context, true);
        params.width = DisplayUtil.dpToPx(context, PANEL_WIDTH_DP);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The panel is centred horizontally and placed an eighth of the way down; for example, a
        // 2400×1080 screen with a 900 px panel gives x = 750 and y = 135.
        params.x = (screenWidth - params.width) / 2;
        params.y = screenHeight / 8;
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        // Besides returning the params, this also keeps them in the inherited floatViewParams
        // field.
        floatViewParams = params;
        return params;
    }
}
