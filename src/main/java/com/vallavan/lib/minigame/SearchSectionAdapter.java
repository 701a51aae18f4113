/*
 * Renders one list from a section bean as centred text rows, the list picked by type: the game
 * list for -8, the hot words for -9 and the history for any other value. A game row shows its name
 * and opens the game with a 1-based position; a word row posts a search event carrying the word on
 * the default event bus.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.event.SearchEvent;
import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.bean.GameSectionBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The items of one search-page section: hot games (type -8; a tap opens the game through the
 * switch listener), or words (hot words -9, history otherwise; a tap searches for the word).
 */
public class SearchSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final IGameSwitchListener switchListener;
    private GameSectionBean section;
    private int type;

    public SearchSectionAdapter(Context context, GameSectionBean section, int type, IGameSwitchListener switchListener) {
        this.context = context;
        this.section = section;
        this.type = type;
        this.switchListener = switchListener;
    }

    public void setSection(GameSectionBean section) {
        this.section = section;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Read again on every call, so a setType or setSection takes effect on the next bind or count.
     */
    private List<?> items() {
        return type == -8 ? section.getGameList() : type == -9 ? section.getHotWords() : section.getHistoryList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 8);
        text.setPadding(padding, padding, padding, padding);
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Object item = items().get(position);
        TextView text = (TextView) holder.itemView;
        // Anything that is not a GameInfo is shown through String.valueOf, so words appear as they
        // are.
        text.setText(item instanceof GameInfo ? ((GameInfo) item).getName() : String.valueOf(item));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item instanceof GameInfo) {
                    GameExtendInfo extendInfo = new GameExtendInfo();
                    // The position is captured at bind time and made 1-based: the third row
                    // reports 3.
                    extendInfo.setPosition(position + 1);
                    switchListener.onJump((GameInfo) item, extendInfo);
                } else {
                    // The search itself is left to whatever subscribes to SearchEvent.
                    EventBus.getDefault().post(new SearchEvent(String.valueOf(item)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero when either the section or the chosen list is null; items() runs twice here.
        return section == null || items() == null ? 0 : items().size();
    }
}
