/*
 * Shows points-history entries as a load-more list grouped by year. getItemView reuses recycled
 * rows through a holder kept in the view tag, then binds each item together with the item before
 * it, which decides whether a year header appears and which divider is shown. Scores are shown
 * signed and progress as progress/total. Row ids come from the entries themselves when nonzero.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.PointsListItem;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class PointsHistoryAdapter extends LoadMoreAdapter<PointsListItem> {


    private static final class PointsHistoryViewHolder {
        private final TextView titleView;
        private final TextView scoreView;
        private final TextView dateView;
        private final TextView yearView;
        private final View dividerOne;
        private final View dividerTwo;

        public PointsHistoryViewHolder(View convertView) {
            this.titleView = convertView.findViewById(R.id.text_title);
            this.scoreView = convertView.findViewById(R.id.text_score);
            this.dateView = convertView.findViewById(R.id.text_date);
            this.yearView = convertView.findViewById(R.id.text_year);
            this.dividerOne = convertView.findViewById(R.id.diver_one);
            this.dividerTwo = convertView.findViewById(R.id.diver_two);
        }

        private CharSequence formatScore(long score) {
            final SpannableStringBuilder result = new SpannableStringBuilder();
            result.append(UiUtils.getStringById(null, R.string.point_history_score));
            // Example: 5 gives "+5", 0 gives " 0" with a leading space, and -3 gives "-3".
            result.append(score > 0 ? String.format("+%s", score) : (score == 0 ? " 0" : String.valueOf(score)));
            return result;
        }

        public void bind(PointsListItem preItem, PointsListItem item) {
            final String title = item.title;
            this.titleView.setText(title);

            final long score = item.score;
            this.scoreView.setText(this.formatScore(score));


            final int progress = item.progress;
            final int total = item.total;
            // Both zero means nothing to show, so the field is blanked rather than reading 0/0;
            // progress 3 and total 10 shows 3/10.
            if (progress == 0 && item.total == 0) {
                this.dateView.setText("");
            } else {
                this.dateView.setText(String.format("%d/%d", progress, total));
            }

            // The first row never shows a year header and uses the first divider.
            if (preItem == null) {
                this.yearView.setVisibility(View.GONE);
                this.dividerOne.setVisibility(View.VISIBLE);
                this.dividerTwo.setVisibility(View.GONE);
            } else if (preItem.year != item.year && item.year != 0) {
                this.yearView.setVisibility(View.VISIBLE);
                this.dividerOne.setVisibility(View.VISIBLE);
                this.dividerTwo.setVisibility(View.GONE);
                this.yearView.setText(String.format(UiUtils.getStringById(null, R.string.point_history_year), item.year));
            } else {
                // Same year as the row above, or a year of 0, continues the group with the second
                // divider.
                this.yearView.setVisibility(View.GONE);
                this.dividerOne.setVisibility(View.GONE);
                this.dividerTwo.setVisibility(View.VISIBLE);
            }
        }
    }

    public PointsHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        PointsListItem item = getItem(position);
        // An id of 0, or a position with no item such as the footer, maps to -1.
        if (item != null && item.id != 0) {
            return item.id;
        }
        return -1;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        PointsHistoryViewHolder pointHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_history, parent, false);
            pointHolder = new PointsHistoryViewHolder(convertView);
            convertView.setTag(pointHolder);
        } else {
            // Recycled rows here always carry a PointsHistoryViewHolder tag, since
            // LoadMoreAdapter.getView drops the footer view before calling this method.
            pointHolder = (PointsHistoryViewHolder) convertView.getTag();
        }
        final PointsListItem item = this.getItem(position);
        if (item != null) {
            // Position 0 binds with no previous item, so it always starts a group.
            int preItemPosition = position - 1;
            if (preItemPosition < 0) {
                pointHolder.bind(null, item);
            } else {
                PointsListItem preItem = getItem(preItemPosition);
                pointHolder.bind(preItem, item);
            }
        }
        return convertView;
    }
}
