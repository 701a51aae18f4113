/*
 * Hosts a vertical SlideRecyclerView of space games plus an add-game button, wrapping
 * SpaceGameListAdapter. It relays every adapter callback to an outside listener set through
 * setCallbacks, remembers the game and icon info from the last action, and closes the swipe menu
 * after removal or detail requests. setGames keeps the given list for the per-position check
 * handed to the SlideRecyclerView and passes it to the adapter, which copies it. The add button
 * launches ActivitySpaceGames from the activity supplied through setCallbacks.
 */
package cn.valnetia.gamemaster.space.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.view.SlideRecyclerView;

import java.util.List;

public class SpaceGameListView extends ConstraintLayout {
    @Nullable
    private Activity activity;
    @Nullable
    private SpaceActionButton.ActionListener listener;
    private SpaceGameListAdapter adapter;
    @Nullable
    private SpaceGameInfo selectedGame;
    @Nullable
    private GameIconInfo selectedGameIcon;
    private View rootView;
    @Nullable
    private List<SpaceGameInfo> games;
    private SlideRecyclerView recyclerView;

    /**
     * Reads the list held by setGames, not the adapter's copy; an out-of-range position or a null
     * entry gives false. For example, an installed game that is not accelerating gives true, while
     * the same game with isAccel() true, or any waiting state, gives false.
     */
    private boolean canAccelerate(int position) {
        if (games == null || games.isEmpty()
                || position < 0 || position >= games.size()
                || games.get(position) == null) {
            return false;
        }
        SpaceGameInfo.SpaceGameStatus status = games.get(position).getSpaceGameStatus();
        return !games.get(position).isAccel()
                && (SpaceGameInfo.SpaceGameStatus.INSTALLED.equals(status)
                || SpaceGameInfo.SpaceGameStatus.UPDATE.equals(status)
                || SpaceGameInfo.SpaceGameStatus.UPDATING.equals(status)
                || SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE.equals(status)
                || SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE.equals(status)
                || SpaceGameInfo.SpaceGameStatus.DOWNLOADING.equals(status));
    }

    public SpaceGameListView(@NonNull Context context) {
        this(context, null);
    }

    public SpaceGameListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceGameListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        // With attachToRoot true, inflate returns this view itself, so rootView is the container
        // that now holds the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_space_game_list_view, this, true);
        recyclerView = rootView.findViewById(R.id.space_game_list);
        recyclerView.setController(this::canAccelerate);
        // The adapter receives the constructor context, which can differ from the activity later
        // set through setCallbacks.
        adapter = new SpaceGameListAdapter(context, "home_page_space", new SpaceActionButton.ActionListener() {
            @Override
            public void onAction(String action, @Nullable SpaceGameInfo game) {
                // The selection is recorded before forwarding, so it updates even when no outside
                // listener is set.
                selectedGame = game;
                selectedGameIcon = game == null ? null : game.getGameIconInfo();
                if (listener != null) {
                    listener.onAction(action, game);
                }
            }

            @Override
            public void onButtonStateChanged(@SpaceActionButton.ButtonState String state) {
                if (listener != null) {
                    listener.onButtonStateChanged(state);
                }
            }

            @Override
            public void onDetailRequested(@Nullable SpaceGameInfo game) {
                if (listener != null) {
                    listener.onDetailRequested(game);
                }
                // The menu closes after forwarding, whether or not a listener is set.
                recyclerView.closeMenu();
            }

            @Override
            public void onGameRemoved(@Nullable SpaceGameInfo game) {
                if (listener != null) {
                    listener.onGameRemoved(game);
                }
                recyclerView.closeMenu();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.space_game_list_add_game).setOnClickListener(v -> onAddGameClick(v));
    }

    private void onAddGameClick(View view) {
        // activity stays null until setCallbacks supplies one.
        UiUtils.launchActivity(activity, ActivitySpaceGames.class);
    }

    public void refresh() {
        // Rebinds all rows from the adapter's current copy without re-reading games.
        adapter.notifyDataSetChanged();
    }

    public void setGames(@Nullable List<SpaceGameInfo> games) {
        // The reference is kept for canAccelerate while the adapter copies the contents, so later
        // edits to this list change the per-position check but not the rows until setGames runs
        // again.
        this.games = games;
        adapter.setData(games);
    }

    public void setCallbacks(@Nullable Activity activity,
                             @Nullable SpaceActionButton.ActionListener listener) {
        // The listener is read on each relayed callback, so replacing it takes effect immediately.
        this.activity = activity;
        this.listener = listener;
    }
}
