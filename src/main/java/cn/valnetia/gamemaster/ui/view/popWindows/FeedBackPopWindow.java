/*
 * Shows a list of strings in a single-column `RecyclerView` as a popup above a `TextView` anchor.
 * Tapping a row first dismisses the popup, then reports the row's text and position to the
 * listener. Every dismissal also calls the listener's `dismiss`, so on a tap `dismiss` fires
 * before `onItemSelected`. Rows come only from `setItems`, which is callable after construction
 * because the adapter is built during the base constructor.
 */
package cn.valnetia.gamemaster.ui.view.popWindows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;

import java.util.ArrayList;

public class FeedBackPopWindow extends BasePopWindow {

    /**
     * `contentView` and `adapter` are assigned inside `createContentView` during the base
     * constructor. They carry no initializers, so those assignments survive. `items` is
     * initialized only after that call returns.
     */
    private View contentView;
    private ItemSelectListener listener;
    private FeedBackAdapter adapter;
    private ArrayList<String> items = new ArrayList<>();

    public FeedBackPopWindow(@NonNull Activity activity, TextView anchorView) {
        super(activity,anchorView);
        super.setAlignMode(BasePopWindow.ALIGN_ABOVE);
    }

    private void initView() {
        // Inflated without a parent, so layout params are set explicitly before the base class
        // adds it to its container.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.rv_feed_back_pop_windows, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        final RecyclerView rvPopWindows = contentView.findViewById(R.id.rv_pop_windows);
        rvPopWindows.setHasFixedSize(true);
        // A span count of 1 makes the grid a plain vertical list.
        rvPopWindows.setLayoutManager(new GridLayoutManager(getContext(), 1));
        adapter = new FeedBackAdapter();
        rvPopWindows.setAdapter(adapter);
    }

    @NonNull
    @Override
    public View createContentView() {
        initView();
        return contentView;
    }

    @Override
    public void dismiss() {
        // Runs for every dismissal, whether from a row tap, an outside tap or a caller.
        if (listener != null) {
            listener.dismiss();
        }
        super.dismiss();
    }

    public void setItems(@NonNull ArrayList<String> items) {
        this.items = items;
        // The adapter keeps the same list instance and rebinds every row via
        // `notifyDataSetChanged`.
        adapter.setItems(items);
    }

    public interface ItemSelectListener {
        void onItemSelected(String item, int position);

        void dismiss();
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    class FeedBackAdapter extends RecyclerView.Adapter<FeedBackAdapter.ItemViewHolder> {

        private ArrayList<String> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            String item = items.get(position);
            holder.label.setText(item);
            // The position is captured at bind time. Full rebinds after `setItems` keep it
            // matching the current list.
            holder.itemView.setOnClickListener((v) -> {
                onItemClicked(item, position, v);
            });
        }

        private void onItemClicked(String item, int position, View v) {
            // Resolves to the enclosing popup's `dismiss`, so the listener's `dismiss` callback
            // runs before `onItemSelected`.
            dismiss();
            if (listener != null) {
                listener.onItemSelected(item, position);
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_windows_list,parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero rows.
            return items == null ? 0 : items.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            public ItemViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tv_item_pop_windows_list);
            }
        }

        public void setItems(ArrayList<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
