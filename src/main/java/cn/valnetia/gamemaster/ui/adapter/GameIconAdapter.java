/*
 * A RecyclerView adapter that shows one GameIconFrame per game in a list that the caller owns.
 * Each holder loads its icon with Glide from the game's URL, using the game's default drawable as
 * placeholder and error image, or shows the default drawable directly when there is no URL. Each
 * IconTarget checks that its frame still points to it before setting an image, so a late load for
 * a recycled view is dropped. Clicks on the icon frame reach the listener as Area.GAME_ICON,
 * without the game or its position.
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
import android.widget.LinearLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameInfo;
import cn.valnetia.gamemaster.ui.FragmentMain;
import cn.valnetia.gamemaster.ui.view.GameIconFrame;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

/**
 * 游戏图标【独立】列表适配器
 */
public class GameIconAdapter extends RecyclerView.Adapter {

    public static class GameIconHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        /**
         * The game from the last bind call, or null when the holder was bound with null.
         */
        @Nullable
        private GameInfo game;

        @Nullable
        private final OnItemClickListener listener;

        @NonNull
        private final GameIconFrame iconFrame;

        GameIconHolder(View itemView, @Nullable OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.iconFrame = (GameIconFrame) itemView.findViewById(R.id.game_icon_frame);
            // Only the icon frame has a click listener, so onClick reports only GAME_ICON.
            this.iconFrame.setOnClickListener(this);
        }

        @Nullable
        public GameInfo getGame() {
            return game;
        }

        @Override
        public void onClick(View v) {
            OnItemClickListener.Area area;
            switch (v.getId()) {
                case R.id.game_icon_frame:
                    area = OnItemClickListener.Area.GAME_ICON;
                    break;
                default:
                    // Views other than the icon frame are ignored.
                    return;
            }
            if (listener != null) {
                listener.onItemClick(area);
            }
        }


        public void bind(GameInfo game) {
            //单独修改控件宽高
            if(FragmentMain.iconWidth!=0&&FragmentMain.iconHeight!=0){
                LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) iconFrame.getLayoutParams();
                layoutParams.width=FragmentMain.iconWidth;
                layoutParams.height=FragmentMain.iconHeight;
                iconFrame.setLayoutParams(layoutParams);
            }
            this.game = game;
            if (game == null) {
                // Clearing the target turns any pending IconTarget's applyIcon into a no-op for
                // this frame.
                iconFrame.setGlideTarget(null);
                iconFrame.setGameIcon(null);
                return;
            }

            // game icon
            Context context = iconFrame.getContext();
            loadIcon(context, game);
        }

        /**
         * 加载游戏图标
         *
         * @param context 上下文
         * @param game    游戏信息
         */
        private void loadIcon(Context context, GameInfo game) {
            Drawable defDraw = game.getDefaultIcon();
            String uri = game.getIconUrl();
            // With no URL, the default drawable is set directly and no Glide request is made.
            if (TextUtils.isEmpty(uri)) {
                iconFrame.setGlideTarget(null);
                iconFrame.setGameIcon(defDraw);
            } else {
                RequestOptions options = new RequestOptions()
                        .placeholder(defDraw)
                        .error(defDraw);
                IconTarget target = new IconTarget(iconFrame);
                // The target is registered before into() is called, so the placeholder that
                // onLoadStarted passes on already passes applyIcon's check.
                iconFrame.setGlideTarget(target);
                try {
                    // The URL is trimmed before loading. A RuntimeException from Glide is
                    // swallowed, and the frame keeps its current icon.
                    Glide.with(context)
                            .load(uri.trim())
                            .apply(options)
                            .into(target);
                } catch (RuntimeException e) {
                    // NOP
                }
            }
        }
    }

    /**
     * 游戏图标加载完毕之后，显示到控件上
     * 如果在游戏图标还没显示的时候，图表列表已经发生更新，
     * 就不能把新加载到的图标赋给控件。所以要做验证。
     */
    private static class IconTarget extends ViewTarget<GameIconFrame, Drawable> {

        private final GameIconFrame iconFrame;

        IconTarget(GameIconFrame iconFrame) {
            super(iconFrame);
            this.iconFrame = iconFrame;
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

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            applyIcon(resource);
        }

        private void applyIcon(Drawable icon) {
            // Identity check: if the holder was rebound, the frame holds a newer target or null,
            // and this result is discarded.
            if (iconFrame.getGlideTarget() == this) {
                iconFrame.setGameIcon(icon);
            }
        }
    }

    @NonNull
    private final List<GameInfo> items;
    @NonNull
    private final LayoutInflater inflater;
    @Nullable
    private final OnItemClickListener itemClickListener;


    public interface OnItemClickListener {
        enum Area {GAME_ICON, GAME_NAME}

        void onItemClick(@NonNull Area area);
    }

    public GameIconAdapter(@NonNull Context context, @NonNull List<GameInfo> games,
                           @Nullable OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, so the caller must notify the adapter after changing it.
        this.items = games;
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        return createItemHolder(parent, itemType);
    }

    public GameIconHolder createItemHolder(ViewGroup parent, int itemType) {
        View itemView = inflater.inflate(R.layout.layout_game_icon_item, parent, false);
        return new GameIconHolder(itemView, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder creates every holder this adapter uses.
        GameIconHolder gameIconHolder = (GameIconHolder) holder;
        bindItem(gameIconHolder, position);
    }

    public void bindItem(GameIconHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
