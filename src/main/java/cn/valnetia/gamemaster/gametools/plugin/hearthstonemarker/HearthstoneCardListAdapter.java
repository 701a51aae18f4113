package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.brisario.hearthstonemarkerkotlin.CardBean;
import com.brisario.hearthstonemarkerkotlin.Rarity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of cards, one row each: count, name tinted by rarity, cost, and a tile image fetched by
 * the card's id.
 */
public class HearthstoneCardListAdapter extends RecyclerView.Adapter<HearthstoneCardListAdapter.CardListHolder> {

  /**
   * A touch must be held this long before the preview is requested. A shorter touch ends with only
   * the hide callback.
   */
  private static final long LONG_PRESS_DELAY_MS = 300L;

  /**
   * visibility true asks to show the preview for cardBean, and false asks to hide it. Both come
   * from a row's touch handler.
   */
  public interface OnCardPreviewListener {
    void onCardPreview(boolean visibility, @Nullable CardBean cardBean);
  }

  private final OnCardPreviewListener listener;
  private final ArrayList<CardBean> cards = new ArrayList<CardBean>();

  public HearthstoneCardListAdapter(OnCardPreviewListener listener) {
    this.listener = listener;
  }

  @Override
  public void onBindViewHolder(@NonNull HearthstoneCardListAdapter.CardListHolder holder, int position) {
    CardBean card = cards.get(position);
    // A row whose bean or card is null is shown empty, with no image and no touch handling.
    if (card != null && card.getCard() != null) {
      holder.countView.setText(String.valueOf(card.getCount()));
      holder.nameView.setText(card.getCard().getName());
      holder.energyView.setText(String.valueOf(card.getCard().getCost()));
      holder.nameView.setTextColor(UiUtils.getColorById(getRarityColorRes(card.getCard().getRarity())));
      try {
        // Load image
        Glide.with(holder.nameView.getContext())
                .load(String.format("https://art.hearthstonejson.com/v1/tiles/%s.png", card.getCard().getId()))
                .into(holder.backgroundView);
      } catch (Exception e) {
      }
      // Bound last so the touch handler reports the card this row now shows.
      holder.bind(card, listener);
    } else {
      holder.countView.setText("");
      holder.nameView.setText("");
      holder.energyView.setText("");
      try {
        Glide.with(holder.nameView.getContext()).clear(holder.backgroundView);
      } catch (Exception e) {
      }
      holder.backgroundView.setImageDrawable(null);
      MainThreadHandler.getInstance().removeCallbacks(holder.longPressRunnable);
      holder.itemView.setOnTouchListener(null);
      holder.bean = null;
    }
  }


  @NonNull
  @Override
  public HearthstoneCardListAdapter.CardListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.layout_hs_card_list_item, parent, false);
    return new HearthstoneCardListAdapter.CardListHolder(view);
  }

  @Override
  public int getItemCount() {
    return cards.size();
  }

  /**
   * Null leaves the current list untouched; an empty list clears it. Either non-null input redraws
   * every row.
   */
  public void setData(@Nullable List<CardBean> data) {
    if (data != null) {
      cards.clear();
      cards.addAll(data);
      notifyDataSetChanged();
    }
  }

  /**
   * The current bean and listener live in fields, so one touch listener and one runnable per
   * holder serve every rebinding.
   */
  protected static class CardListHolder extends RecyclerView.ViewHolder {
    private final TextView energyView;
    private final ImageView backgroundView;
    private final TextView nameView;
    private final TextView countView;
    private OnCardPreviewListener listener;
    private CardBean bean;

    /**
     * Reads bean when it runs, so it previews whatever card the holder has at that moment.
     */
    private final Runnable longPressRunnable = new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onCardPreview(true, bean);
        }
      }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // MOVE does nothing, so a sliding finger keeps the hold. Every other action besides DOWN
        // cancels the pending preview and sends a hide, even if no preview was shown.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            // Removing first keeps a repeated DOWN from queuing two previews.
            MainThreadHandler.getInstance().removeCallbacks(longPressRunnable);
            MainThreadHandler.getInstance().postDelayed(longPressRunnable, LONG_PRESS_DELAY_MS);
            try {
              v.animate().scaleX(1.06f).scaleY(1.1f).setDuration(200).start(); // pressed
            } catch (Throwable ignored) {
            }
            break;
          }
          default: {
            MainThreadHandler.getInstance().removeCallbacks(longPressRunnable);
            if (listener != null) {
              listener.onCardPreview(false, bean);
            }
            try {
              v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start(); // release
            } catch (Throwable ignored) {
            }
            break;
          }
          case MotionEvent.ACTION_MOVE:
            break;
        }
        // Consuming every event means rows never get click handling.
        return true;
      }
    };

    public CardListHolder(@NonNull View itemView) {
      super(itemView);
      energyView = itemView.findViewById(R.id.hs_item_energy);
      backgroundView = itemView.findViewById(R.id.hs_item_bg);
      nameView = itemView.findViewById(R.id.hs_item_card_name);
      countView = itemView.findViewById(R.id.hs_item_card_counts);
    }

    public void bind(@NonNull CardBean card, @Nullable OnCardPreviewListener listener) {
      this.listener = listener;
      this.bean = card;
      itemView.setOnTouchListener(touchListener);

    }
  }

  /**
   * Matches an enum constant name ignoring case. Null or unmatched strings fall back to white.
   */
  public static int getRarityColorRes(String rarityStr) {
    for (Rarity rarity : Rarity.values()) {
      if (rarity.name().equalsIgnoreCase(rarityStr)) {
        return rarity.getColorRes();
      }
    }
    return R.color.white;
  }
}
