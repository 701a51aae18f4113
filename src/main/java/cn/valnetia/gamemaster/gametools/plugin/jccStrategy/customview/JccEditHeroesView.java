/*
 * A custom view for picking heroes: five price tabs above a six-column grid of hero tiles, plus a
 * loading overlay. Tapping a tab calls setPrice, which updates curPrice and then rebuilds both the
 * tab highlight and the grid from JccLineupDataManager. Tapping a tile flips that hero's selected
 * flag, redraws its ring, passes the hero to Result.handleEditHeroSelectedOrNot, and then tells
 * the optional callback. The overlay is driven by the static JccHeroEditHelper.isRecommending flag
 * each time refreshLoading is called. Construction resets the view to tier one.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview;

import static cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero.HERO_PRICE_FIVE;
import static cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero.HERO_PRICE_FOUR;
import static cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero.HERO_PRICE_ONE;
import static cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero.HERO_PRICE_THREE;
import static cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero.HERO_PRICE_TWO;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroEditHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.JccLineupDataManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview.IHeroEditCallback;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.Result;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brisario.viewcommon.loading.LoadingProgress;
import com.dalvolin.common.utils.AppContextProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 联盟之弈编辑英雄
 */
public class JccEditHeroesView extends ConstraintLayout {

    /**
     * Looked up in initView and null-checked before use, in case the inflated layout lacks an id.
     */
    private LoadingProgress loading;
    private View loadingView;
    private RecyclerView rvHeroes;
    private Adapter heroesAdapter;
    private TextView priceOne;
    private TextView priceTwo;
    private TextView priceThree;
    private TextView priceFour;
    private TextView priceFive;
    /**
     * Tier shown in the grid; it must equal one of the HERO_PRICE values for a tab to be
     * highlighted.
     */
    private String curPrice = HERO_PRICE_ONE;

    public JccEditHeroesView(Context context) {
        this(context, null);
    }

    /**
     * Inflation must come before initView, because findViewById only finds children once the
     * layout is attached. reset then relies on the views that initView found.
     */
    public JccEditHeroesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.jcc_edit_heroes_view, this);
        initView();
        reset();
    }

    // 检测对象
    private boolean checkNull(Object... check) {
        // Returns true when there is nothing to check or when any single argument is null.
        // Example: checkNull(a, null) returns true at the second element.
        if (check == null || check.length == 0) return true;
        for (Object object : check) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Told after each tile tap, once the selection change has already been applied. Null means no
     * one is told.
     */
    @Nullable
    private IHeroEditCallback callback;

    private void initHeroesList() {
        rvHeroes = findViewById(R.id.rv_heroes);
        // Six tiles per row.
        rvHeroes.setLayoutManager(new GridLayoutManager(AppContextProvider.getContext(), 6));
        heroesAdapter = new Adapter();
        rvHeroes.setAdapter(heroesAdapter);
    }

    private void initLoading() {
        loadingView = findViewById(R.id.edit_heroes_loading_container);
        loading = findViewById(R.id.edit_heroes_animation_layout);
    }

    private void initPrice() {
        priceOne = findViewById(R.id.price_one);
        priceOne.setOnClickListener(v -> {
            setPrice(HERO_PRICE_ONE);
        });
        priceTwo = findViewById(R.id.price_two);
        priceTwo.setOnClickListener(v -> {
            setPrice(HERO_PRICE_TWO);
        });
        priceThree = findViewById(R.id.price_three);
        priceThree.setOnClickListener(v -> {
            setPrice(HERO_PRICE_THREE);
        });
        priceFour = findViewById(R.id.price_four);
        priceFour.setOnClickListener(v -> {
            setPrice(HERO_PRICE_FOUR);
        });
        priceFive = findViewById(R.id.price_five);
        priceFive.setOnClickListener(v -> {
            setPrice(HERO_PRICE_FIVE);
        });
    }

    private void initView() {
        initHeroesList();
        initPrice();
        initLoading();
    }

    private boolean isPriceFive(String price) {
        return HERO_PRICE_FIVE.equals(price);
    }

    private boolean isPriceFour(String price) {
        return HERO_PRICE_FOUR.equals(price);
    }

    private boolean isPriceOne(String price) {
        return HERO_PRICE_ONE.equals(price);
    }

    private boolean isPriceThree(String price) {
        return HERO_PRICE_THREE.equals(price);
    }

    private boolean isPriceTwo(String price) {
        return HERO_PRICE_TWO.equals(price);
    }

    /**
     * Exactly one tab gets the highlight shape and the other four are cleared. If curPrice matches
     * none of the five tiers, no branch runs and the old backgrounds stay as they were.
     */
    private void refreshPrice() {
        if (checkNull(priceOne, priceTwo, priceThree, priceFour, priceFive)) return;
        if (isPriceOne(curPrice)) {
            priceOne.setBackgroundResource(R.drawable.shape_1b2129_424d64_4);
            priceTwo.setBackgroundResource(0);
            priceThree.setBackgroundResource(0);
            priceFour.setBackgroundResource(0);
            priceFive.setBackgroundResource(0);
        } else if (isPriceTwo(curPrice)) {
            priceOne.setBackgroundResource(0);
            priceTwo.setBackgroundResource(R.drawable.shape_1b2129_424d64_4);
            priceThree.setBackgroundResource(0);
            priceFour.setBackgroundResource(0);
            priceFive.setBackgroundResource(0);
        } else if (isPriceThree(curPrice)) {
            priceOne.setBackgroundResource(0);
            priceTwo.setBackgroundResource(0);
            priceThree.setBackgroundResource(R.drawable.shape_1b2129_424d64_4);
            priceFour.setBackgroundResource(0);
            priceFive.setBackgroundResource(0);
        } else if (isPriceFour(curPrice)) {
            priceOne.setBackgroundResource(0);
            priceTwo.setBackgroundResource(0);
            priceThree.setBackgroundResource(0);
            priceFour.setBackgroundResource(R.drawable.shape_1b2129_424d64_4);
            priceFive.setBackgroundResource(0);
        } else if (isPriceFive(curPrice)) {
            priceOne.setBackgroundResource(0);
            priceTwo.setBackgroundResource(0);
            priceThree.setBackgroundResource(0);
            priceFour.setBackgroundResource(0);
            priceFive.setBackgroundResource(R.drawable.shape_1b2129_424d64_4);
        }
    }

    private void setPrice(String price) {
        // curPrice is set first because both refresh methods read it.
        curPrice = price;
        refreshPrice();
        refreshList();
    }

    public void refreshList() {
        if (heroesAdapter != null) {
            // The grid always shows only the heroes of the current tier, as returned by the data
            // manager for that price string.
            List<JccHero> lineupPriceHeroList = JccLineupDataManager.getInstance().getHeroesGroupByPrice(curPrice);
            heroesAdapter.setData(lineupPriceHeroList);
        }
    }

    public void refreshLoading() {
        if (loadingView == null || loading == null) return;

        // Callers must invoke this again after the flag changes; the view does not watch it.
        if (JccHeroEditHelper.isRecommending) {
            loadingView.setVisibility(VISIBLE);
            // This empty listener makes the overlay consume taps, so tiles underneath cannot be
            // toggled while recommending. A fresh listener is set on every call.
            loadingView.setOnClickListener(v -> {
                // 禁止点击
            });
            loading.startLoading();
        } else {
            // Hiding sets GONE, so the overlay takes no layout space and passes no taps.
            loadingView.setVisibility(GONE);
            loading.stopLoading();
        }
    }

    public void reset() {
        // "1" is the same value as HERO_PRICE_ONE, so reset returns to the first tab and its
        // heroes.
        setPrice("1");
        refreshLoading();
    }

    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public void setOnItemClick(@Nullable IHeroEditCallback callback){
        this.callback = callback;
    }

    /**
     * Keeps its own list of the heroes. The hero objects themselves are shared, so a selected flag
     * set here shows on the data manager's heroes as well.
     */
    private class Adapter extends RecyclerView.Adapter<ChequerHolder> {

        @NonNull
        private final ArrayList<JccHero> heroes = new ArrayList<>();

        @Override
        public int getItemCount() {
            return heroes.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ChequerHolder holder, int position) {
            holder.bindUI(heroes.get(position));
        }

        @NonNull
        @Override
        public ChequerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_jcc_edit_hero_item, parent, false);
            return new ChequerHolder(view);
        }

        public void setData(@Nullable List<JccHero> heroes) {
            // A null or empty list clears the grid.
            this.heroes.clear();
            if (heroes != null) this.heroes.addAll(heroes);
            // Rebinds every tile; no diff is computed.
            notifyDataSetChanged();
        }

    }

    /**
     * One hero tile: price-tier background, icon loaded by Glide, and a selection ring.
     */
    private class ChequerHolder extends RecyclerView.ViewHolder {

        private final ImageView selectedBg;
        private final ImageView bg;
        private final ImageView icon;
        /**
         * Resolved once per holder when it is created, not once per bind.
         */
        private final Drawable PLACE_HOLDER = UiUtils.getDrawableById(AppContextProvider.getContext(), R.drawable.jcc_comp_placeholder);

        public ChequerHolder(View v) {
            super(v);
            selectedBg = v.findViewById(R.id.jcc_selector_bg);
            bg = v.findViewById(R.id.jcc_recognize_chequer_bg);
            icon = v.findViewById(R.id.jcc_recognize_chequer_icon);
        }

        private void bindBg(@NonNull JccHero hero) {
            if (bg == null) return;
            // The tile background is chosen by JccUtils from the hero's price string.
            bg.setBackgroundResource(JccUtils.getBackgroundResId(hero.getPrice()));
        }

        private void bindIcon(@NonNull JccHero hero) {
            if (icon == null) return;
            // Any exception from the URL lookup or the load is dropped, leaving the icon as it
            // was.
            try {
                String url = getIconUrl(hero);
                Glide.with(AppContextProvider.getContext())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(PLACE_HOLDER)
                        .error(PLACE_HOLDER)
                        .into(icon);
            } catch (Exception ignore) {
            }
        }

        private void bindSelectedBg(@NonNull JccHero hero) {
            if (selectedBg == null) return;
            // Resource 0 clears the ring for unselected heroes. This matters because recycled
            // holders may still show the ring of the hero bound before.
            selectedBg.setBackgroundResource(hero.selected ? R.drawable.shape_00e778_void_4 : 0);
        }

        private void bindUI(@Nullable JccHero hero) {
            if (hero == null) return;
            // The listener is reset on each bind because holders are recycled; it captures this
            // hero. A tap flips the flag on the shared bean, redraws only the ring, passes the
            // hero to Result, and then calls the callback with the new state.
            itemView.setOnClickListener(v -> {
                hero.selected = !hero.selected;
                bindSelectedBg(hero);
                // 处理英雄选中状态变化
                Result.handleEditHeroSelectedOrNot(hero);
                if (callback != null){
                    callback.onHeroClicked(hero.selected,hero);
                }
            });
            // The ring is drawn from the current flag, so a hero selected earlier shows as
            // selected when it scrolls back into view or its tier is reopened.
            bindSelectedBg(hero);
            bindBg(hero);
            bindIcon(hero);
        }

        private String getIconUrl(@NonNull JccHero hero) {
            return JccUtils.getHeroIconUrl(hero.getHeroId());
        }

    }

}
