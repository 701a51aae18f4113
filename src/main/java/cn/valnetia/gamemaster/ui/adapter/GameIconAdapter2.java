/*
 * Binds one icon per ranked report item in a RecyclerView, marks the row at selectedPosition as
 * selected and passes clicks to an optional listener. Each bind creates a new GameIconTarget and
 * records it on the icon view before the Glide load starts. The target applies placeholder, error
 * or loaded drawables only while it is still the one recorded, so a slow load for a recycled row
 * cannot overwrite a newer item's icon. Items without a URL clear the recorded target and show the
 * loading drawable directly.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.RankedItem;
import cn.valnetia.gamemaster.ui.view.AccRepoGameIcon;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

/**
 * 加速报告的游戏图标条：每份报告一个图标，点中的一项为选中项
 */
public class GameIconAdapter2 extends RecyclerView.Adapter<GameIconAdapter2.IconHolder> {

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * 图标加载完成后显示到控件上；控件已换绑其他请求时丢弃结果
     */
    public static class GameIconTarget extends ViewTarget<AccRepoGameIcon, Drawable> {

        /**
         * Kept so applyIcon can compare this target with the one the view currently records.
         */
        private final AccRepoGameIcon iconView;

        public GameIconTarget(AccRepoGameIcon iconView) {
            super(iconView);
            this.iconView = iconView;
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            super.onLoadStarted(placeholder);
            applyIcon(placeholder);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            applyIcon(errorDrawable);
        }

        /**
         * Ignores the transition and sets the drawable directly, but only if this target is still
         * current.
         */
        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            applyIcon(resource);
        }

        private void applyIcon(Drawable icon) {
            // After the view is rebound or given a null target, this older target's callbacks
            // change nothing.
            if (iconView.getGlideTarget() == this) {
                iconView.setGameIcon(icon);
            }
        }
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        final AccRepoGameIcon icon;

        IconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.game_icon);
        }
    }

    private final Context context;
    private final List<RankedItem> items;
    @Nullable
    private ItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first item is selected until setSelectedPosition is called; that setter
     * does not notify the adapter, so rows already bound keep their old state until they are
     * rebound.
     */
    private int selectedPosition;

    public GameIconAdapter2(@NonNull Context context, @NonNull List<RankedItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<RankedItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(@Nullable ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_acc_report_game_icon, parent, false);
        return new IconHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull IconHolder holder, int position) {
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Reads the position at click time rather than capturing the bound one, so moves
                // are followed; it can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        // As in ActivitySingleGameAccReport: no URL shows the loading icon without a request.
        Drawable defaultIcon = context.getResources().getDrawable(R.drawable.game_list_loading_icon);
        // summarizeEffects keeps the game's icon URL as the item's label.
        String iconUrl = items.get(position).getLabel();
        if (TextUtils.isEmpty(iconUrl)) {
            // Clearing the recorded target first makes any load still running for this view drop
            // its result instead of replacing the loading icon.
            holder.icon.setGlideTarget(null);
            holder.icon.setGameIcon(defaultIcon);
            return;
        }
        // The loading drawable serves as both placeholder and error image, so a failed load keeps
        // showing it.
        RequestOptions options = new RequestOptions().placeholder(defaultIcon).error(defaultIcon);
        GameIconTarget target = new GameIconTarget(holder.icon);
        holder.icon.setGlideTarget(target);
        // The URL is trimmed before loading, so whitespace around it is not sent with the request.
        Glide.with(context).load(iconUrl.trim()).apply(options).into(target);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
