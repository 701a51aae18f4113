/*
 * Shows a list of LabeledValue items as plain full-width TextViews in a RecyclerView, one line per
 * item. Each line is the item's value, a period and its label. The constructor keeps the caller's
 * list itself, so the caller must notify the adapter after changing that list.
 */
package cn.valnetia.gamemaster.ui.view.detectInternet;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The numbered suggestions of a diagnosis result, one line each ("1. …").
 */
public class AdapterSuggest extends RecyclerView.Adapter<AdapterSuggest.SuggestHolder> {

    /**
     * The row is the TextView itself, so the holder only keeps that view.
     */
    static class SuggestHolder extends RecyclerView.ViewHolder {

        final TextView text;

        SuggestHolder(@NonNull TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }

    private final Context context;
    private final List<LabeledValue> items;

    public AdapterSuggest(@NonNull Context context, @NonNull List<LabeledValue> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public SuggestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code, not inflated; they match the parent's width and wrap the text's
        // height.
        TextView text = new TextView(context);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SuggestHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestHolder holder, int position) {
        LabeledValue item = items.get(position);
        // Example: value 2 and label "Restart the router" give "2. Restart the router".
        holder.text.setText(item.getValue() + ". " + item.getLabel());
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return items.size();
    }
}
