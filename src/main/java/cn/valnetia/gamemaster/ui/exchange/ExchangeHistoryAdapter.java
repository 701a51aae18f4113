/*
 * Adapter for the exchange history list. It builds one coupon row per ExchangeRecord and supplies
 * the paging cursor through getItemId. getItemView makes a holder on each call. The holder
 * inflates item_exchange_history and tags it with a CouponItemBinder. The binder then fills in the
 * name, exchange time, validity period, redeem code with its copy or overdue state, and the icon.
 * Validity is judged against the server time carried in the record itself.
 */
package cn.valnetia.gamemaster.ui.exchange;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.ExchangeRecord;
import cn.valnetia.gamemaster.bean.TimeRange;
import cn.valnetia.gamemaster.ui.adapter.LoadMoreAdapter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.brisario.viewcommon.utils.ToastUtil;

public class ExchangeHistoryAdapter extends LoadMoreAdapter<ExchangeRecord> {

    public ExchangeHistoryAdapter(Context context) {
        super(context);
    }

    /**
     * The row id serves as the load-more cursor. It is createTime, or the parsed timestamp when
     * createTime is 0. It is -1 when the record is missing or the timestamp is not a number. For
     * example, createTime 0 with timestamp "1650" gives 1650, and timestamp "abc" gives -1.
     */
    @Override
    public long getItemId(int position) {
        long id = -1;
        ExchangeRecord record = getItem(position);
        if (record == null) {
            return id;
        }
        try {
            id = record.getCreateTime();
            if (id == 0) {
                id = Long.parseLong(record.getTimestamp());
            }
        } catch (NumberFormatException e) {
            id = -1;
        }
        // A result of 0 is turned into -1, so the load-more task sees it as unusable and stops
        // paging.
        return id == 0 ? -1 : id;
    }

    @Override
    protected View getItemView(int position, View v, ViewGroup parent) {
        ExchangeRecord record = getItem(position);
        if (record == null) {
            return v;
        }
        String gameName = record.getGameName();
        ExchangeItemHolder itemHolder;
        // A null v means there is no recycled view; otherwise its tag holds the binder set in
        // createHolderView. Both holder kinds call createHolderView in initView, so the returned
        // view is always freshly inflated.
        if (v == null) {
            itemHolder = new ExchangeItemHolder(null, parent, null, gameName);
        } else {
            ExchangeItemBinder binder = (ExchangeItemBinder) v.getTag();
            itemHolder = new ReusedItemHolder(v, parent, binder, gameName);
        }
        itemHolder.initView();
        // The parent is passed on so the copy click handler can get a Context from it.
        itemHolder.getBinder().bindRecord(record, parent);
        return itemHolder.getItemView();
    }

    private View inflateItemView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Carries the row view, parent, binder and game name from getItemView to binding; initView
     * fills itemView and binder.
     */
    private class ExchangeItemHolder {

        protected View itemView;

        protected ViewGroup parent;

        protected ExchangeItemBinder binder;

        protected String gameName;

        public ExchangeItemHolder(View itemView, ViewGroup parent, ExchangeItemBinder binder, String gameName) {
            this.itemView = itemView;
            this.parent = parent;
            this.binder = binder;
            this.gameName = gameName;
        }

        public View getItemView() {
            return itemView;
        }

        public ExchangeItemBinder getBinder() {
            return binder;
        }

        public void initView() {
            createHolderView();
        }

        /**
         * Setting the binder as the view's tag is what lets a later getItemView call read it back
         * from a recycled view.
         */
        protected void createHolderView() {
            itemView = inflateItemView(parent, R.layout.item_exchange_history);
            binder = new CouponItemBinder(itemView);
            itemView.setTag(binder);
        }
    }

    private class ReusedItemHolder extends ExchangeItemHolder {

        /**
         * Starts with the recycled view and its binder; initView then replaces both with newly
         * created ones.
         */
        public ReusedItemHolder(View itemView, ViewGroup parent, ExchangeItemBinder binder, String gameName) {
            super(itemView, parent, binder, gameName);
        }

        @Override
        public void initView() {
            createHolderView();
        }
    }

    /**
     * Fills one inflated row from a record; the parent is passed so handlers can reach a Context.
     */
    private abstract static class ExchangeItemBinder {

        public abstract void bindRecord(ExchangeRecord record, ViewGroup parent);
    }

    private final class CouponItemBinder extends ExchangeItemBinder {

        private final View root;

        private final ImageView iconView;

        private final TextView nameView;

        private final TextView timeView;

        private final TextView periodView;

        private final TextView codeView;

        private final LinearLayout bottomLayout;

        private final View separatorLine;

        /**
         * Child views are looked up once per inflated row, so binding only searches again for the
         * copy label.
         */
        public CouponItemBinder(View root) {
            super();
            this.root = root;
            iconView = (ImageView) root.findViewById(R.id.image_icon);
            nameView = (TextView) root.findViewById(R.id.text_name);
            timeView = (TextView) root.findViewById(R.id.text_exchange_time_value);
            periodView = (TextView) root.findViewById(R.id.text_use_period_value);
            codeView = (TextView) root.findViewById(R.id.text_exchange_code);
            bottomLayout = (LinearLayout) root.findViewById(R.id.history_bottom);
            separatorLine = root.findViewById(R.id.view_separate_line);
        }

        private void onCopyClick(ViewGroup parent, View view) {
            // The copied code is the trimmed text currently shown in codeView, not a value read
            // again from the record.
            String couponNumber = codeView.getText().toString().trim();
            UiUtils.copyToClipboard(parent.getContext(), couponNumber);
            ToastUtil.showStringResToast(R.string.goods_exchange_copy);
        }

        private void bindCopyState(ExchangeRecord record) {
            TextView copyView = (TextView) root.findViewById(R.id.text_copy);
            // The label text and colors are reset before the expiry check, so only that check
            // decides whether the overdue look is applied.
            copyView.setText(R.string.goods_exchange_copy_title);
            int normalColor = AppMain.getContext().getResources().getColor(R.color.color_00D176);
            copyView.setTextColor(normalColor);
            codeView.setTextColor(Color.WHITE);
            // The server time is compared with the inclusive range from to to. For example, with
            // from 100 and to 200, a server time of 200 stays valid and 201 turns the row overdue,
            // grey and disabled. A non-numeric or null server time, or a missing range, keeps the
            // normal look.
            String currentTimestamp = record.getServerTime();
            try {
                long timestamp = Long.parseLong(currentTimestamp);
                TimeRange rangeTime = record.getUseTime();
                if (rangeTime == null) {
                    return;
                }
                if (timestamp < rangeTime.getFrom() || timestamp > rangeTime.getTo()) {
                    copyView.setText(R.string.goods_exchange_overdue);
                    int overdueColor = 0xFF97999D;
                    copyView.setTextColor(overdueColor);
                    codeView.setTextColor(overdueColor);
                    copyView.setEnabled(false);
                }
            } catch (NumberFormatException e) {
            }
        }

        /**
         * A timestamp that does not parse as a long leaves timeView showing whatever text it had
         * before.
         */
        private void bindExchangeTime(ExchangeRecord record) {
            try {
                long time = Long.parseLong(record.getTimestamp());
                String timeValue = TimeFormatter.formatTime(time);
                timeView.setText(timeValue);
            } catch (NumberFormatException e) {
            }
        }

        private void bindLifetime(ExchangeRecord record) {
            TimeRange range = record.getUseTime();
            if (range == null) {
                return;
            }
            String from = TimeFormatter.formatTime(range.getFrom());
            String to = TimeFormatter.formatTime(range.getTo());
            // The template takes the formatted from and to times as its two format arguments, in
            // that order.
            String lifetimeTemplate = UiUtils.getStringById(null, R.string.goods_exchange_lifetime);
            String lifetimeValue = String.format(lifetimeTemplate, from, to);
            periodView.setText(lifetimeValue);
        }

        @Override
        public void bindRecord(ExchangeRecord record, ViewGroup parent) {
            // 商品名字
            String couponName = record.getCouponName();
            // A null or empty name leaves the view's existing text in place.
            if (couponName != null && !"".equals(couponName)) {
                nameView.setText(couponName);
            }
            // 兑换时间
            bindExchangeTime(record);
            // 使用有效期
            bindLifetime(record);
            // 兑换码
            String couponNumber = record.getCouponContent();
            // The code section and its separator appear only when the code is non-empty. The click
            // listener is set on the whole bottom layout, not only on the copy label.
            if (!TextUtils.isEmpty(couponNumber)) {
                bottomLayout.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                bottomLayout.setOnClickListener(v -> onCopyClick(parent, v));
                codeView.setText(couponNumber);
                bindCopyState(record);
            } else {
                separatorLine.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
            // 商品图
            String imgUrl = record.getGameIconUrl();
            // With no URL the default drawable is set directly. Otherwise Glide loads a bitmap and
            // shows the same drawable while loading and on error.
            if (TextUtils.isEmpty(imgUrl)) {
                iconView.setImageResource(R.drawable.icon_present);
            } else {
                Glide.with(root)
                        .asBitmap()
                        .placeholder(R.drawable.icon_present)
                        .error(R.drawable.icon_present)
                        .load(imgUrl)
                        .into(iconView);
            }
        }
    }
}
