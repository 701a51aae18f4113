/*
 * Feeds a vertical list of recommended lineups, each row holding an eight-column grid of hero
 * icons. refreshData copies the lineups and stores the click callback and the isInActivity flag,
 * then redraws. The flag chooses both the row layout and the holder class that binds it. Each row
 * holder builds its own inner hero adapter, and that adapter computes its square icon size once,
 * from the row width minus the decoration offsets, so the flag must already be set when rows are
 * created. Binding a row hands the lineup's hero ids to its inner adapter, which looks each id up
 * in JccLineupDataManager and loads the icon with Glide.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroPickHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccLineup;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.JccLineupDataManager;
import cn.valnetia.gamemaster.ui.view.ItemOffsetDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.AppContextProvider;

import java.util.ArrayList;
import java.util.List;

public class JccRecommendLineupListAdapter extends RecyclerView.Adapter<JccRecommendLineupListAdapter.JccLineupViewHolder>{

    /**
     * These are dimension resource ids, not pixel values. They are resolved to pixels both for the
     * grid decoration and for the width sum in the hero adapter, so spacing and icon size stay in
     * step.
     */
    public static final int FLOAT_WINDOW_HERO_ITEM_OFFSET = R.dimen.space_size_1;
    public static final int Activity_HERO_ITEM_OFFESET = R.dimen.space_size_4;
    /**
     * Read when view types are chosen and when a row's hero adapter is created; only refreshData
     * sets it.
     */
    private boolean isInActivity;
    /**
     * refreshData replaces the contents of this list rather than the list itself, so the reference
     * never changes.
     */
    public List<JccLineup> jccRecommendLineupList = new ArrayList<>();
    public RecommendLineupClickCallback recommendLineupClickCallback;

    /**
     * Lets the inner hero adapter read the flag of its enclosing instance while its constructor
     * runs.
     */
    static boolean isAdapterInActivity(@NonNull JccRecommendLineupListAdapter jccRecommendLineupListAdapter) {
        return jccRecommendLineupListAdapter.isInActivity;
    }

    @Override
    public int getItemCount() {
        return jccRecommendLineupList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull JccLineupViewHolder holder, int position) {
        holder.bind(jccRecommendLineupList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, because the whole list uses one layout: 1 for
        // activity rows and 0 for float window rows.
        return isInActivity ? 1 : 0;
    }

    @NonNull
    @Override
    public JccLineupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type follows isInActivity, so holders of the other layout are not reused.
        if (viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jcc_in_activity_lineup, parent, false);
            return new JccLineupInActivityViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jcc_in_float_window_lineup, parent, false);
            return new JccLineupInFloatWindowViewHolder(view);
        }
    }

    /**
     * The flag is set before notifyDataSetChanged, so the rebinding pass creates holders and hero
     * adapters with the new value. A null list makes addAll throw.
     */
    public void refreshData(List<JccLineup> jccRecommendLineupList, boolean isInActivity, RecommendLineupClickCallback recommendLineupClickCallback){
        this.jccRecommendLineupList.clear();
        this.jccRecommendLineupList.addAll(jccRecommendLineupList);
        this.recommendLineupClickCallback = recommendLineupClickCallback;
        this.isInActivity = isInActivity;
        notifyDataSetChanged();
    }

    public abstract static class JccLineupViewHolder extends RecyclerView.ViewHolder{

        public JccLineupViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        /**
         * Both implementations return early on null, so the holder keeps whatever it showed
         * before.
         */
        public abstract void bind(@Nullable JccLineup jccLineup);

        /**
         * The pixel width available to the hero grid, read once in the constructor to size the
         * hero icons.
         */
        public abstract int getRecyclerViewWidth();
    }

    public class JccLineupInFloatWindowViewHolder extends JccLineupViewHolder{
        private final ImageView ivLineupScore;
        private final TextView tvLineupTitle;
        private final TextView tvLineupInUse;
        private final TextView tvDetail;
        private final RecyclerView rvHeroes;
        private final GridLayoutManager layoutManager;
        private final ItemOffsetDecoration itemOffsetDecoration;
        private JccRecommendLineupHeroListAdapter jccRecommendLineupHeroListAdapter;
        private static final int RECYCLER_VIEW_MARGIN = 12;  //recyclerview总的width = item总宽度 - RECYCLER_VIEW_MARGIN
        public static final int RECOMMEND_LINEUP_ITEM_WIDTH_IN_FLOAT_WINDOW = 258; //每个总item宽度258

        public JccLineupInFloatWindowViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLineupScore = itemView.findViewById(R.id.iv_lineup_score);
            tvLineupTitle = itemView.findViewById(R.id.tv_lineup_title);
            tvLineupInUse = itemView.findViewById(R.id.tv_lineup_in_use);
            tvDetail = itemView.findViewById(R.id.tv_detail);
            rvHeroes = itemView.findViewById(R.id.rv_heroes);
            // The eight spans match the division by 8 in the hero adapter, so one row of icons
            // fills the grid width.
            layoutManager = new GridLayoutManager(AppContextProvider.getContext(), 8);
            rvHeroes.setLayoutManager(layoutManager);
            itemOffsetDecoration = new ItemOffsetDecoration(AppContextProvider.getContext().getResources(), FLOAT_WINDOW_HERO_ITEM_OFFSET, FLOAT_WINDOW_HERO_ITEM_OFFSET, FLOAT_WINDOW_HERO_ITEM_OFFSET, FLOAT_WINDOW_HERO_ITEM_OFFSET);
            // getRecyclerViewWidth is called from the constructor, so it may use only static
            // constants and the app context, not fields of this holder.
            jccRecommendLineupHeroListAdapter = new JccRecommendLineupHeroListAdapter(getRecyclerViewWidth());
            rvHeroes.addItemDecoration(itemOffsetDecoration);
            rvHeroes.setAdapter(jccRecommendLineupHeroListAdapter);
            rvHeroes.setNestedScrollingEnabled(false);
        }

        @Override
        public void bind(@Nullable JccLineup jccLineup) {
            if (jccLineup == null){
                return;
            }
            tvLineupTitle.setText(jccLineup.getName());
            tvLineupInUse.setVisibility(JccHeroPickHelper.isLineupUsing(jccLineup) ? View.VISIBLE : View.GONE);
            // A new listener is set on each bind so that a recycled holder reports the lineup it
            // now shows. The callback field is read at click time, so the one most recently passed
            // to refreshData is used.
            tvDetail.setOnClickListener(v -> {
                if (recommendLineupClickCallback != null){
                    recommendLineupClickCallback.onItemClick(jccLineup);
                }
            });
            // Every icon in the inner grid is redrawn for the new ids.
            jccRecommendLineupHeroListAdapter.refreshData(jccLineup.getHeroes());
            ivLineupScore.setImageResource(JccUtils.getScoreDrawableByScore(jccLineup.getScore()));
        }

        @Override
        public int getRecyclerViewWidth() {
            // 258 minus 12 gives 246 dp of grid width, which is 492 px at a density of 2.
            int width = DisplayUtil.dpToPx(AppContextProvider.getContext(), RECOMMEND_LINEUP_ITEM_WIDTH_IN_FLOAT_WINDOW - RECYCLER_VIEW_MARGIN);
            return width;
        }
    }

    public class JccLineupInActivityViewHolder extends JccLineupViewHolder{
        private final ImageView ivLineupScore;
        private final TextView tvLineupTitle;
        private final TextView tvDetail;
        private final RecyclerView rvHeroes;
        private final GridLayoutManager layoutManager;
        private final ItemOffsetDecoration itemOffsetDecoration;
        private JccRecommendLineupHeroListAdapter jccRecommendLineupHeroListAdapter;
        /**
         * Thirty dp is taken from the full screen width, so the grid width follows the device
         * rather than a fixed item width.
         */
        private static final int RECYCLE_VIEW_MARGIN = 30;

        public JccLineupInActivityViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLineupScore = itemView.findViewById(R.id.iv_lineup_score);
            tvLineupTitle = itemView.findViewById(R.id.tv_lineup_title);
            tvDetail = itemView.findViewById(R.id.tv_detail);
            rvHeroes = itemView.findViewById(R.id.rv_heroes);
            layoutManager = new GridLayoutManager(AppContextProvider.getContext(), 8);
            rvHeroes.setLayoutManager(layoutManager);
            itemOffsetDecoration = new ItemOffsetDecoration(AppContextProvider.getContext().getResources(), Activity_HERO_ITEM_OFFESET, Activity_HERO_ITEM_OFFESET, Activity_HERO_ITEM_OFFESET, Activity_HERO_ITEM_OFFESET);
            jccRecommendLineupHeroListAdapter = new JccRecommendLineupHeroListAdapter(getRecyclerViewWidth());
            rvHeroes.addItemDecoration(itemOffsetDecoration);
            rvHeroes.setAdapter(jccRecommendLineupHeroListAdapter);
            rvHeroes.setNestedScrollingEnabled(false);
        }

        @Override
        public void bind(@Nullable JccLineup jccLineup) {
            if (jccLineup == null){
                return;
            }
            tvLineupTitle.setText(jccLineup.getName());
            tvDetail.setOnClickListener(v -> {
                if (recommendLineupClickCallback != null){
                    recommendLineupClickCallback.onItemClick(jccLineup);
                }
            });
            jccRecommendLineupHeroListAdapter.refreshData(jccLineup.getHeroes());
            ivLineupScore.setImageResource(JccUtils.getScoreDrawableByScore(jccLineup.getScore()));
        }

        @Override
        public int getRecyclerViewWidth() {
            // Example: on a 1080 px wide screen at density 3, this gives 1080 - 90 = 990 px.
            return DisplayUtil.getScreenWidth(AppContextProvider.getContext(), true) - DisplayUtil.dpToPx(AppContextProvider.getContext(), RECYCLE_VIEW_MARGIN);
        }
    }

    public class JccRecommendLineupHeroListAdapter extends RecyclerView.Adapter<JccRecommendLineupHeroListAdapter.JccHeroViewHolder>{
        /**
         * Entries may be null; a null entry binds as the default icon.
         */
        private final List<String> jccHeroIds = new ArrayList<>();
        private final int itemWidth;

        public JccRecommendLineupHeroListAdapter(int totalWidth){
            int totalMargin;
            // The outer flag is read only here, so a hero adapter keeps the offset of the mode it
            // was created in.
            if (isAdapterInActivity(JccRecommendLineupListAdapter.this)){
                totalMargin = AppContextProvider.getContext().getResources().getDimensionPixelSize(Activity_HERO_ITEM_OFFESET) * 16;
            }else {
                totalMargin = AppContextProvider.getContext().getResources().getDimensionPixelSize(FLOAT_WINDOW_HERO_ITEM_OFFSET) * 16;
            }
            // Each of the 8 columns carries the decoration offset on its left and right, so 16
            // offsets are subtracted before dividing. For example, a 492 px grid with a 2 px
            // offset gives (492 - 32) / 8 = 57 px, with the remainder dropped by integer division.
            itemWidth = (totalWidth - totalMargin) / 8;
        }

        public class JccHeroViewHolder extends RecyclerView.ViewHolder{
            private final View iconBg;
            private final ImageView heroIcon;
            /**
             * Captured from the inflated layout so that slots without hero data can restore this
             * background after setBackgroundResource has replaced it.
             */
            private final android.graphics.drawable.Drawable defaultIconBg;

            public JccHeroViewHolder(@NonNull View itemView) {
                super(itemView);
                iconBg = itemView.findViewById(R.id.icon_bg);
                heroIcon = itemView.findViewById(R.id.iv_hero_icon);
                defaultIconBg = iconBg.getBackground();
            }

            public void bind(@Nullable String heroId){
                if (heroId == null){
                    // Clearing cancels any pending Glide load on this recycled view, so a late
                    // result for the previous hero cannot overwrite the default icon.
                    Glide.with(AppContextProvider.getContext()).clear(heroIcon);
                    iconBg.setBackground(defaultIconBg);
                    heroIcon.setImageResource(R.drawable.jcc_hero_default_icon);
                    return;
                }
                JccHero heroInfo = JccLineupDataManager.getInstance().getJccHeroInfoById(heroId);
                // An id with no hero data gets the same reset as a null id.
                if (heroInfo == null) {
                    Glide.with(AppContextProvider.getContext()).clear(heroIcon);
                    iconBg.setBackground(defaultIconBg);
                    heroIcon.setImageResource(R.drawable.jcc_hero_default_icon);
                    return;
                }
                // The background is chosen by the hero's price. The icon is loaded from the
                // id-based URL with 4 dp rounded corners, and the default icon is shown while
                // loading or on error.
                iconBg.setBackgroundResource(JccUtils.getBackgroundResId(heroInfo.getPrice()));
                Glide.with(AppContextProvider.getContext())
                        .load(JccUtils.getHeroIconUrl(heroId))
                        .placeholder(R.drawable.jcc_hero_default_icon)
                        .error(R.drawable.jcc_hero_default_icon)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil
                                .dpToPx(AppContextProvider.getContext(), 4))))
                        .into(heroIcon);
            }
        }

        @Override
        public int getItemCount() {
            return jccHeroIds.size();
        }

        @Override
        public void onBindViewHolder(@NonNull JccHeroViewHolder holder, int position) {
            holder.bind(jccHeroIds.get(position));
        }

        @NonNull
        @Override
        public JccHeroViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            JccHeroViewHolder jccHeroViewHolder = new JccHeroViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jcc_hero_icon, parent, false));
            ViewGroup.LayoutParams layoutParams = jccHeroViewHolder.itemView.getLayoutParams();
            // Width and height both get itemWidth, so icons are square whatever the layout file
            // declares.
            layoutParams.width = layoutParams.height = itemWidth;
            jccHeroViewHolder.itemView.setLayoutParams(layoutParams);
            return jccHeroViewHolder;
        }

        public void refreshData(List<String> heroes) {
            jccHeroIds.clear();
            // The ids are copied into the adapter's own list; a null list makes addAll throw
            // NullPointerException.
            jccHeroIds.addAll(heroes);
            notifyDataSetChanged();
        }
    }

    /**
     * Invoked when a row's detail view is clicked, with the lineup bound to that row.
     */
    public interface RecommendLineupClickCallback{
        void onItemClick(@NonNull JccLineup jccLineup);
    }


}
