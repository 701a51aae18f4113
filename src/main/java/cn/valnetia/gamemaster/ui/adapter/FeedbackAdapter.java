/*
 * Lists feedback records in the platform two-line row, with the content on the first line and its
 * time on the second, formatted in the default locale. setData swaps in a whole new list and
 * notifies the list view so rows are rebuilt from it.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.FeedbackManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the feedback record list: the text, and below it the time it was made.
 */
public class FeedbackAdapter extends BaseAdapter {

    @NonNull
    private final Context context;
    @NonNull
    private List<FeedbackManager.Record> data;

    public FeedbackAdapter(@NonNull Context context, @NonNull List<FeedbackManager.Record> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and every count and row is then read from
     * it.
     */
    public void setData(@NonNull List<FeedbackManager.Record> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FeedbackManager.Record getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the platform simple_list_item_2 only when no recycled row is given; its text1
        // and text2 views hold the content and the time.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // The record's time is passed to Date as milliseconds since the epoch, and a new formatter
        // is built for each row bound.
        FeedbackManager.Record record = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(record.content);
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(record.time)));
        return view;
    }
}
