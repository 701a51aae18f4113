/*
 * Binds achievement rows from a list it keeps but never changes. A row whose name is null
 * summarises the further games and shows their count with an empty value. Any other row shows the
 * game name and its acceleration time in whole minutes.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.AchieveData;

import java.util.List;

/**
 * Rows of the achievement list: the game and its acceleration minutes, or the count of further games.
 */
public class AchieveAdapter extends BaseAdapter {

    private final Context context;
    private final List<AchieveData.Item> items;

    public AchieveAdapter(Context context, List<AchieveData.Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AchieveData.Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.achieve_list_item, parent, false);
        AchieveData.Item item = getItem(position);
        TextView name = view.findViewById(R.id.achieve_item_name);
        TextView value = view.findViewById(R.id.achieve_item_value);
        // A null name marks the row built by AchieveItemFactory; the value is cleared because a
        // recycled row may still hold minutes from a named item.
        if (item.name == null) {
            name.setText(context.getString(R.string.achieve_item_other_games, item.gameCount));
            value.setText("");
        } else {
            name.setText(item.name);
            // Integer division drops the remainder: 150 seconds shows as 2 minutes and 59 seconds
            // as 0.
            value.setText(context.getString(R.string.achieve_item_minutes, item.accelSeconds / 60));
        }
        return view;
    }
}
