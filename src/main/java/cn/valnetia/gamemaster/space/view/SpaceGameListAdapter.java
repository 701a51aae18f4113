/*
 * Feeds a list of sandbox-space games into a RecyclerView whose rows show an icon, a free badge,
 * the name, an optional server-location label, an action button and a swipe-revealed delete label.
 * The adapter keeps its own copy of the list and gives each row holder the activity, a source tag
 * and a listener fixed at construction. Each bind first stores the game in the holder, then
 * refreshes icon, badge, name and location from the game's icon info and wires the click handlers.
 * Row clicks open the details page, the location label reports an action under
 * SERVER_LOCATION_KEY, and the delete label either reports removal of an in-progress game or asks
 * for confirmation before uninstalling.
 */
package cn.valnetia.gamemaster.space.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceSandboxHelper;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.ImageGameIcon;
import cn.valnetia.gamemaster.ui.view.GameIconTarget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import accel.AccelManager;


public class SpaceGameListAdapter extends RecyclerView.Adapter<SpaceGameListAdapter.SpaceGameItemHolder> {
    /**
     * Adapter-owned copy of the shown games; setData replaces its contents, so later changes to
     * the caller's list are not seen until the next setData call.
     */
    private final List<SpaceGameInfo> items = new ArrayList<>();
    private final Activity activity;
    private final String sourceTag;
    private final SpaceActionButton.ActionListener actionListener;

    public SpaceGameListAdapter(Context context, String sourceTag, SpaceActionButton.ActionListener actionListener) {
        // A non-Activity context leaves activity null, and holders then pass null on to the
        // details page, the confirmation dialog and the action button.
        activity = context instanceof Activity ? ((Activity) context) : null;
        this.sourceTag = sourceTag;
        this.actionListener = actionListener;
    }

    @Override
    public void onBindViewHolder(@NonNull SpaceGameItemHolder holder, int position) {
        // The row index is used only for the action button's bindGame call.
        holder.bind(items.get(position), position);
    }

    @NonNull
    @Override
    public SpaceGameItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder gets the same activity, source tag and listener, so rows differ only in the
        // game bound to them.
        return new SpaceGameItemHolder(activity,
                LayoutInflater.from(parent.getContext()).inflate(R.layout.space_game_list_item, parent, false),
                sourceTag,
                actionListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<SpaceGameInfo> games) {
        items.clear();
        items.addAll(games);
        // A full change notification rebinds every visible row rather than animating individual
        // items.
        notifyDataSetChanged();
    }

    public static class SpaceGameItemHolder extends RecyclerView.ViewHolder {
        /**
         * Action key passed to onAction when the server-location label is tapped.
         */
        public static final String SERVER_LOCATION_KEY = "server_location";
        private final View clickArea;
        private final ImageGameIcon iconView;
        private final ImageView freeBadge;
        private final TextView nameText;
        private final TextView serverLocationText;
        private final SpaceActionButton actionButton;
        private final String source;
        private final TextView deleteText;

        /**
         * Game from the latest bind; the delete and location click handlers read this field at
         * click time, so they act on whatever game the row currently shows.
         */
        private SpaceGameInfo gameInfo;
        @Nullable
        private final Activity activity;
        private final SpaceActionButton.ActionListener actionListener;

        public SpaceGameItemHolder(@Nullable Activity activity, View view, String source, @Nullable SpaceActionButton.ActionListener actionListener) {
            super(view);
            this.activity = activity;
            clickArea = view.findViewById(R.id.game_detail_click_area);
            iconView = view.findViewById(R.id.space_icon_game);
            freeBadge = view.findViewById(R.id.space_game_free);
            nameText = view.findViewById(R.id.space_game_name);
            serverLocationText = view.findViewById(R.id.space_game_server_location);
            actionButton = view.findViewById(R.id.space_game_action_button);
            this.actionListener = actionListener;
            // The button gets the activity and listener once here; per-game data arrives later
            // through bindGame.
            actionButton.setActivityAndListener(activity, actionListener);
            this.source = source;
            deleteText = view.findViewById(R.id.tv_delete);
        }

        /**
         * True for the six download and update states (running, paused or waiting). Such games are
         * handed to the listener instead of going through the uninstall dialog, and their delete
         * label uses different text.
         */
        private static boolean isInProgress(@NonNull SpaceGameInfo game) {
            SpaceGameInfo.SpaceGameStatus status = game.getSpaceGameStatus();
            return SpaceGameInfo.SpaceGameStatus.UPDATING.equals(status)
                    || SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE.equals(status)
                    || SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE.equals(status)
                    || SpaceGameInfo.SpaceGameStatus.DOWNLOADING.equals(status)
                    || SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE.equals(status)
                    || SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD.equals(status);
        }

        private void onItemClick(SpaceGameInfo game, View view) {
            // The source tag goes to openGameDetailsPage before the details screen is started with
            // the game's uid and a fixed tag.
            ActivityGameDetails.openGameDetailsPage(source);
            ActivityGameDetails.startGameDetails(activity, game.getGameUid(), "game_detail_space");
        }

        private void onDeleteClick(View view) {
            // Uses the field rather than a captured game, so a rebind before the click deletes the
            // newly shown game.
            requestDelete(gameInfo);
        }

        private void onServerLocationClick(View view) {
            if (actionListener != null) {
                actionListener.onAction(SERVER_LOCATION_KEY, gameInfo);
            }
        }

        private void onDeleteConfirmed(SpaceGameInfo game, DialogInterface dialog, int which) {
            // Uninstalls by package name, then reports through onDetailRequested;
            // SpaceGameListView's listener forwards that call and closes the open swipe menu.
            SpaceSandboxHelper.uninstallGame(game.getPackageName());
            if (actionListener != null) {
                actionListener.onDetailRequested(game);
            }
        }

        private static void onDeleteCancelled(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private void updateServerLocation(@Nullable GameIconInfo iconInfo) {
            // The label appears only for an installed game that has icon info; every other case
            // hides it.
            if (iconInfo == null || gameInfo == null || !SpaceGameInfo.SpaceGameStatus.INSTALLED.equals(gameInfo.getSpaceGameStatus())) {
                UiUtils.setViewVisibility(serverLocationText, View.GONE);
                return;
            }
            List<String> servers = iconInfo.getGameServerNameList();
            // One server or none leaves nothing to choose, so the label is hidden and its click
            // handler removed.
            if (servers == null || servers.size() <= 1) {
                UiUtils.setViewVisibility(serverLocationText, View.GONE);
                serverLocationText.setOnClickListener(null);
                return;
            }
            UiUtils.setViewVisibility(serverLocationText, View.VISIBLE);
            String serverLocationName;
            // With no cached server name for the package, the label shows the select-area prompt.
            // For example, a game with servers [A, B] and no cached choice shows the prompt until
            // the cache holds a name.
            if (!AccelLocationCache.hasServerName(iconInfo.getPackageName())) {
                serverLocationName = UiUtils.getStringById(null, R.string.dialog_select_area_title);
            } else {
                serverLocationName = AccelLocationCache.getGameLocationName(iconInfo);
            }
            serverLocationText.setText(serverLocationName);
            serverLocationText.setOnClickListener(view -> onServerLocationClick(view));
        }

        private void updateFreeBadge(@Nullable GameIconInfo iconInfo) {
            // The badge is hidden when icon info is missing or when AccelManager has the free tag
            // switched off.
            if (iconInfo == null || !AccelManager.getInstance().isFreeTagEnabled()) {
                freeBadge.setVisibility(View.GONE);
                return;
            }
            boolean isForeignGameAccelVideo = iconInfo.isForeignGameAccelVideo();
            final boolean isFree = iconInfo.isFreeTimeLimit();
            if (isForeignGameAccelVideo || isFree) {
                freeBadge.setVisibility(View.VISIBLE);
            } else {
                freeBadge.setVisibility(View.GONE);
            }
            // The video flag takes priority over the time-limit flag, so both true gives the
            // limit-free drawable. Neither flag gives resource 0, which clears the background on
            // the already hidden badge.
            freeBadge.setBackgroundResource(isForeignGameAccelVideo ? R.drawable.game_limit_free_icon : (isFree ? R.drawable.game_free_icon : 0));
        }

        private void updateIcon(@Nullable GameIconInfo iconInfo) {
            if (iconInfo == null) {
                iconView.setImageDrawable(UiUtils.getDrawableById(null, R.drawable.game_list_loading_icon));
                iconView.setGlideTarget(null);
                return;
            }
            Drawable gameIconDrawable = iconInfo.getIconDrawable();
            String gameIconUrl = iconInfo.getIconUrl();
            // A missing local drawable falls back to the loading icon, which also serves as the
            // error image below.
            if (gameIconDrawable == null) {
                gameIconDrawable = UiUtils.getDrawableById(null, R.drawable.game_list_loading_icon);
            }
            // With no URL, the local drawable is final and no network load starts.
            if (TextUtils.isEmpty(gameIconUrl)) {
                iconView.setImageDrawable(gameIconDrawable);
                iconView.setGlideTarget(null);
                return;
            }
            final GameIconTarget gameIconTarget = new GameIconTarget(iconView);
            // The view's stored target is swapped only when equals reports a different one; the
            // new target object is used for the load either way.
            if (!gameIconTarget.equals(iconView.getGlideTarget())) {
                iconView.setGlideTarget(gameIconTarget);
            }
            // The loading icon shows while fetching; on failure the local drawable (or its loading
            // fallback) is shown.
            final RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.game_list_loading_icon)
                    .error(gameIconDrawable);
            try {
                // Loads with the application context rather than the activity, so the request is
                // tied to the application lifecycle instead of a screen's.
                Glide.with(AppMain.getContext())
                        .load(gameIconUrl)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e,
                                                        Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                // Returning false in both callbacks lets Glide deliver the error
                                // image or resource to the target as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource,
                                                           Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(gameIconTarget);
            } catch (RuntimeException e) {
                // A runtime failure while starting the load is logged instead of breaking the
                // bind.
                SpaceDialogHelper.logException("game icon error", e);
            }
        }

        private void requestDelete(@NonNull SpaceGameInfo game) {
            // In-progress games skip both the dialog and the uninstall; only the listener is told
            // about them.
            if (isInProgress(game)) {
                if (actionListener != null) {
                    actionListener.onGameRemoved(game);
                }
                return;
            }
            // The negative button triggers onDeleteConfirmed and the positive one only dismisses
            // the dialog.
            MainContentDialog dialog = new MainContentDialog(activity);
            dialog.setNegativeButton(R.string.space_game_delete_remind_dialog_negative_button,
                    (dialog1, which) -> onDeleteConfirmed(game, dialog1, which));
            dialog.setPositiveButton(R.string.space_game_delete_remind_dialog_positive_button,
                    (dialog1, which) -> onDeleteCancelled(dialog1, which));
            dialog.setMessageRes(R.string.space_game_delete_remind_dialog_msg);
            dialog.show();
        }

        /**
         * 刷新ITEM内容
         */
        void bind(@Nullable SpaceGameInfo info, int position) {
            // The game is stored before the null check, so a null bind clears the game used by the
            // delete and location handlers while the views keep the previous content.
            gameInfo = info;
            if (info == null) {
                return;
            }
            updateIcon(info.getGameIconInfo());
            updateFreeBadge(info.getGameIconInfo());
            nameText.setText(info.getGameName());
            // Runs after gameInfo is set because updateServerLocation reads that field's status.
            updateServerLocation(info.getGameIconInfo());
            clickArea.setOnClickListener(view -> onItemClick(info, view));
            // In-progress games show the delete wording, and all others show the uninstall
            // wording.
            deleteText.setText(isInProgress(this.gameInfo) ? R.string.space_swipe_delete : R.string.space_swipe_uninstall);
            deleteText.setOnClickListener(view -> onDeleteClick(view));
            actionButton.bindGame(info, source, position);
        }
    }
}
