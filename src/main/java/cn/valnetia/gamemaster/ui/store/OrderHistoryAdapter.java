/*
 * Renders order-history rows for a LoadMoreAdapter list of OrderDetail. getItemView inflates a row
 * once, caches its text views in an OrderViewHolder stored as the view's tag, and rebinds that
 * holder for each recycled row. bindOrder builds every label by prefixing a string resource to one
 * field of the order.
 */
package cn.valnetia.gamemaster.ui.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.pay.model.OrderDetail;
import cn.valnetia.gamemaster.ui.adapter.LoadMoreAdapter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class OrderHistoryAdapter extends LoadMoreAdapter<OrderDetail> {

    /**
     * Application context used by bindOrder to turn pay type and status codes into display text.
     */
    private final Context appContext;

    OrderHistoryAdapter(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        OrderViewHolder holder;
        // A null convertView means a new row: inflate it and keep its holder in the tag; otherwise
        // the tag already holds the holder made when it was inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_history_order, parent, false);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        OrderDetail order = getItem(position);
        // A null item yields null instead of a row.
        if (order == null) return null;
        holder.bindOrder(order);
        return convertView;
    }

    private final class OrderViewHolder {

        private final TextView orderIdView;
        private final TextView orderTimeView;
        private final TextView nameView;
        private final TextView numView;
        private final TextView payTypeView;
        private final TextView stateView;

        OrderViewHolder(View v) {
            orderIdView = v.findViewById(R.id.text_order_id);
            orderTimeView = v.findViewById(R.id.text_order_time);
            nameView = v.findViewById(R.id.text_name);
            numView = v.findViewById(R.id.text_num);
            payTypeView = v.findViewById(R.id.text_pay_type);
            stateView = v.findViewById(R.id.text_state);
        }

        void bindOrder(OrderDetail order) {
            if (order == null) return;
            int maxLen = 8;
            // Ids longer than maxLen show only their first 8 characters: a 12-character id is cut
            // to 8, while one of 8 or fewer shows whole.
            orderIdView.setText(UiUtils.getStringById(null, R.string.order_code)
                    + ((order.getOrderId().length() > maxLen) ? order.getOrderId().substring(0, 8)
                    : order.getOrderId())
            );

            String time = order.getCreateTime();
            if (time != null) {
                // Shows only the text before the first space of the creation time; a value with no
                // space shows whole.
                String[] split = time.split(" ");
                if (split.length > 0) {
                    orderTimeView.setText(split[0]);
                }
            }

            nameView.setText(UiUtils.getStringById(null, R.string.order_type)
                    + order.getDescription());
            numView.setText(UiUtils.getStringById(null, R.string.order_num)
                    + order.getNum());
            // Pay type and state text come from OrderDetail helpers that resolve the codes with
            // the application context.
            payTypeView.setText(appContext.getString(R.string.order_pay)
                    + OrderDetail.payType(appContext, order.getPayType()));
            stateView.setText(
                    String.format(
                            "%s%s",
                            UiUtils.getStringById(null, R.string.order_pay_result),
                            OrderDetail.orderState(appContext, order.getStatus())
                    )
            );
        }
    }
}
