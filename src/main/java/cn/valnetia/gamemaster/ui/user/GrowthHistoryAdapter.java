/*
 * Renders the growth history list, where each GrowthMessage's getType picks one of three row
 * layouts: 0 is the growth-value header, 2 a task record, and any other value a title row.
 * getItemView reuses a recycled row only when its tag holds the holder class for that layout;
 * otherwise it inflates a fresh row. It then binds through the shared ItemHolder.bind. The value
 * header ignores its message and reads totals from the GrowthConfig singleton, while the other
 * rows draw only on their own message.
 */
package cn.valnetia.gamemaster.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.adapter.LoadMoreAdapter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.usergrowth.GrowthConfig;
import cn.valnetia.gamemaster.usergrowth.GrowthHistoryRecord;
import cn.valnetia.gamemaster.usergrowth.GrowthMessage;

/**
 * 用户成长 历史 列表适配器
 */
public class GrowthHistoryAdapter extends LoadMoreAdapter<GrowthMessage> {

    /**
     * Captured once at construction and read only by ValueHolder, which is an inner class so that
     * it can reach this field.
     */
    private final GrowthConfig growthManager = GrowthConfig.getInstance();

    public GrowthHistoryAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Passing parent with attachToRoot false applies the parent's layout params without adding the
     * row to parent.
     */
    private View inflateHistoryItem(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_growth_history, parent, false);
    }
    private View inflateValueItem(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_growth_history_value, parent, false);
    }

    private View inflateTitleItem(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_growth_history_title, parent, false);
    }

    @Override
    protected int getEmptyMessageRes() {
        return R.string.growth_history_no_more;
    }

    @Override
    public int getItemViewType(int position) {
        GrowthMessage msg = getItem(position);
        // A null item is typed 2, the task-record layout.
        return msg != null ? msg.getType() : 2;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        GrowthMessage growthMessage = getItem(position);
        if (growthMessage == null) {
            return convertView;
        }
        ItemHolder holder;
        int type = getItemViewType(position);
        if (type == 0) {
            if (convertView == null) {
                convertView = inflateValueItem(parent);
                holder = new ValueHolder(convertView);
                convertView.setTag(holder);
            } else {
                Object temp = convertView.getTag();
                if (temp instanceof ValueHolder) {
                    holder = (ValueHolder) temp;
                } else {
                    convertView = inflateValueItem(parent);
                    holder = new ValueHolder(convertView);
                    convertView.setTag(holder);
                }
            }
        } else if (type == 2) {
            if (convertView == null) {
                convertView = inflateHistoryItem(parent);
                holder = new TaskHolder(convertView);
                convertView.setTag(holder);
            } else {
                Object temp = convertView.getTag();
                if (temp instanceof TaskHolder) {
                    holder = (TaskHolder) temp;
                } else {
                    convertView = inflateHistoryItem(parent);
                    holder = new TaskHolder(convertView);
                    convertView.setTag(holder);
                }
            }
        } else {
            if (convertView == null) {
                convertView = inflateTitleItem(parent);
                holder = new TitleHolder(convertView);
                convertView.setTag(holder);
            } else {
                Object temp = convertView.getTag();
                if (temp instanceof TitleHolder) {
                    holder = (TitleHolder) temp;
                } else {
                    convertView = inflateTitleItem(parent);
                    holder = new TitleHolder(convertView);
                    convertView.setTag(holder);
                }
            }
        }
        holder.bind(growthMessage, parent);
        return convertView;
    }

    /**
     * Common bind contract, so getItemView can bind without knowing which holder it picked. parent
     * supplies the Context used for string lookups.
     */
    private abstract static class ItemHolder {
        public abstract void bind(@NonNull GrowthMessage item, ViewGroup parent);
    }

    /**
     * Looks up its three text views once per inflated row and keeps them while the row is
     * recycled.
     */
    private static final class TaskHolder extends ItemHolder {
        private final TextView nameText;
        private final TextView timeText;

        private final TextView pointsText;

        public TaskHolder(@NonNull View root) {
            nameText = root.findViewById(R.id.task_name);
            timeText = root.findViewById(R.id.task_time);
            pointsText = root.findViewById(R.id.task_point);
        }

        @Override
        public void bind(@NonNull GrowthMessage item, ViewGroup parent) {
            GrowthHistoryRecord rd = item.getGrowthRecord();
            // A message without a record binds nothing, leaving whatever text the recycled row
            // last showed.
            if (rd == null) {
                return;
            }
            String content = rd.getName();
            String maxTimes = rd.getMaxTimes();
            String curTimes = rd.getCurrentTime();
            // Both counts fall back to 0 when parsing fails, so a missing or non-numeric maxTimes
            // shows the bare name. For example, current 2 and max 5 fill the times format with the
            // name, 2 and 5, while max 1 keeps the plain name.
            int maxCount = UiUtils.parseIntOrDefault(maxTimes, 0);
            int curCount = UiUtils.parseIntOrDefault(curTimes, 0);
            // When the name is null, nameText is cleared.
            if (content != null) {
                if (maxCount > 1) {
                    content = String.format(UiUtils.getStringById(parent.getContext(), R.string.growth_history_task_times_name), content,curCount,maxCount);
                }
                nameText.setText(content);
            } else {
                nameText.setText("");
            }
            timeText.setText(rd.getObtainTimeString());
            // The points format is filled with the raw getValue result.
            pointsText.setText(String.format(UiUtils.getStringById(parent.getContext(), R.string.growth_history_points), rd.getValue()));
        }
    }

    private static final class TitleHolder extends ItemHolder {
        private final TextView titleText;

        public TitleHolder(@NonNull View root) {
            titleText = root.findViewById(R.id.growth_history_time_title);
        }

        @Override
        public void bind(@NonNull GrowthMessage item, ViewGroup parent) {
            // The title text comes straight from the message content.
            titleText.setText(item.getContent());
        }
    }

    /**
     * Ignores the bound message. The icon is chosen from the current growth value and the text
     * shows the total growth, both read from GrowthConfig at bind time, so every value header
     * shows the same numbers.
     */
    private final class ValueHolder extends ItemHolder {
        private final ImageView icon;
        private final TextView valueText;

        public ValueHolder(@NonNull View root) {
            icon = root.findViewById(R.id.growth_history_iv);
            valueText = root.findViewById(R.id.growth_history_value);
        }

        @Override
        public void bind(@NonNull GrowthMessage item, ViewGroup parent) {
            icon.setImageResource(growthManager.getHistoryIconRes(growthManager.getGrowthValue()));
            valueText.setText(String.valueOf(growthManager.getTotalGrowth()));
        }
    }
}
