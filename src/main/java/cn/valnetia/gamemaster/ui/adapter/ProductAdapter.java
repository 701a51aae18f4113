/*
 * Holds the product cards of one tab and tracks which card is selected. refreshData replaces the
 * products, selects position 0 and reports that product to the callback. A click on another card
 * moves the selection, rebinds the old and new rows and reports again. Each report passes the
 * product, its price to pay and its savings, both as text from formatPrice, plus the tab id. The
 * banner flag is static, so every ProductAdapter reads and writes the same value.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.ui.view.FragmentVipProductsView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The product cards of one tab of the VIP page (ProductPagerAdapter.TAB_*). One card is selected
 * at a time (the first after each refresh); the selection is reported to the pager callback with
 * its total and saved price texts.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Off while a purchase popup page (ActivityWebLimitLoading) covers the VIP page; the banner is
     * then hidden.
     */
    private static boolean filterEnabled = true;

    private final Context context;
    private final int tabId;
    @NonNull
    private final List<ProductDetail> products = new ArrayList<>();
    /**
     * Index into products. It is 0 after each refresh, including an empty one, where
     * getSelectedProduct then returns null.
     */
    private int selectedPosition;
    @Nullable
    private FragmentVipProductsView.PagerCallback callback;

    public ProductAdapter(Context context, RecyclerView recyclerView, int tabId) {
        this.context = context;
        this.tabId = tabId;
    }

    public static void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    public static boolean shouldShowBanner() {
        return filterEnabled;
    }

    /**
     * A callback set after refreshData hears nothing until the next refresh or card click.
     */
    public void setCallback(@Nullable FragmentVipProductsView.PagerCallback callback) {
        this.callback = callback;
    }

    public void refreshData(@NonNull List<ProductDetail> data) {
        products.clear();
        products.addAll(data);
        // The selection is reset before the callback fires, so the report always names the first
        // product of the new list.
        selectedPosition = 0;
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged, and stays silent when the list is empty or no callback
        // is set.
        notifySelected();
    }

    @Nullable
    public ProductDetail getSelectedProduct() {
        // The bounds check covers an empty list, where position 0 does not exist.
        return selectedPosition < products.size() ? products.get(selectedPosition) : null;
    }

    /**
     * The selected product's price to pay, as shown on the buy button.
     */
    @Nullable
    public String getSelectedKey() {
        ProductDetail product = getSelectedProduct();
        return product == null ? null : formatPrice(product.getActualPrice());
    }

    /**
     * What the selected product saves against its original price ("0" without a discount).
     */
    @Nullable
    public String getSelectedId() {
        ProductDetail product = getSelectedProduct();
        // Example: origin 30 and actual 25.5 give 4.5 and the text "4.5". An origin price below
        // the actual one is clamped to 0 and gives "0".
        return product == null ? null : formatPrice(Math.max(0f, product.getOriginPrice() - product.getActualPrice()));
    }

    private void notifySelected() {
        ProductDetail product = getSelectedProduct();
        if (callback != null && product != null) {
            // getSelectedKey and getSelectedId look up the same selected product again, so all
            // three values describe one card.
            callback.onProductSelected(product, getSelectedKey(), getSelectedId(), tabId);
        }
    }

    /**
     * 30.0 gives "30", 25.5 gives "25.5".
     */
    @NonNull
    static String formatPrice(float price) {
        // Float.toString gives the short decimal form; new BigDecimal(float) would carry the
        // float's full binary expansion. toPlainString is needed because stripTrailingZeros turns
        // 30.0 into 3E+1, which toString would print in that form.
        return new BigDecimal(Float.toString(price)).stripTrailingZeros().toPlainString();
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        holder.bind(products.get(position), position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView priceView;
        private final TextView originPriceView;
        private final TextView labelView;

        ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.product_name);
            priceView = itemView.findViewById(R.id.product_price);
            originPriceView = itemView.findViewById(R.id.product_origin_price);
            labelView = itemView.findViewById(R.id.product_label);
            // Set once per holder: the paint flag stays on across rebinds, so the original price
            // is always struck through.
            originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            itemView.setOnClickListener(this::onClick);
        }

        void bind(@NonNull ProductDetail product, boolean selected) {
            // The row's selected state is set on every bind, so a recycled row never keeps another
            // card's selection.
            itemView.setSelected(selected);
            nameView.setText(product.getProductName());
            priceView.setText(formatPrice(product.getActualPrice()));
            // The original price shows only when it is strictly higher; an equal or lower one is
            // hidden. Its text is still set either way.
            boolean discounted = product.getOriginPrice() > product.getActualPrice();
            originPriceView.setVisibility(discounted ? View.VISIBLE : View.GONE);
            originPriceView.setText(formatPrice(product.getOriginPrice()));
            String label = product.getLabel();
            // A null or empty label hides the view.
            labelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
            labelView.setText(label);
        }

        private void onClick(View view) {
            int position = getBindingAdapterPosition();
            // NO_POSITION is returned while the holder is not bound to a current adapter position.
            // A click on the already selected card changes nothing and sends no second callback.
            if (position == RecyclerView.NO_POSITION || position == selectedPosition) {
                return;
            }
            int previous = selectedPosition;
            selectedPosition = position;
            // Both the old and the new row are rebound, so one loses its selected state and the
            // other gains it.
            notifyItemChanged(previous);
            notifyItemChanged(position);
            notifySelected();
        }
    }
}
