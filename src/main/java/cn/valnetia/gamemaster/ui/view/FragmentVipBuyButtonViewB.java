/*
 * Inflates a buy panel that forwards taps to the VIP screen's callback. On showProduct it picks
 * the background and button images for the VIP or SVIP variant and fills in a total price line and
 * an optional saved price line. The currency symbol is picked by region. The constructor finds all
 * views, so they are ready before showProduct is called.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.utils.RegionUtils;

/**
 * 购买按钮视图
 * 注意！这个是两个 VIP/SVIP 的统一的购买按钮的 view.
 */
public class FragmentVipBuyButtonViewB extends LinearLayout implements FragmentVip.BuyView {

    private ImageView btnBuy;

    /**
     * Stays null until setFragmentVipCallBack is called, and taps are ignored until then.
     */
    @Nullable
    private FragmentVip.BuyCallback mCallBack;

    private TextView totalPrice;
    private TextView savedPrice;

    private View viewRoot;

    public FragmentVipBuyButtonViewB(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.vip_view_buy_b, this);
        setupViews();
    }

    private void setupViews() {
        viewRoot = findViewById(R.id.vip_buy_root);
        totalPrice = findViewById(R.id.total_price);
        savedPrice = findViewById(R.id.saved_price);
        btnBuy = findViewById(R.id.buy_button);
        btnBuy.setOnClickListener(this::onBuyClicked);
    }

    private void onBuyClicked(View v) {
        if (mCallBack != null) {
            mCallBack.onBuyClick();
        }
    }

    @Override
    public void showProduct(@Nullable ProductDetail product, String priceUsd, String priceRmb, boolean isVip) {
        int bgId;
        int btnId;
        // A true flag selects the VIP images; false selects the SVIP ones.
        if (isVip) {
            bgId = R.drawable.vip_buy_bg_b;
            btnId = R.drawable.vip_buy_button_img_b;
        } else {
            bgId = R.drawable.svip_buy_bg_b;
            btnId = R.drawable.svip_buy_button_img_b;
        }
        viewRoot.setBackground(UiUtils.getDrawable(getContext(),bgId));
        btnBuy.setImageResource(btnId);

        String priceSymbolUsd = UiUtils.getString(getContext(), R.string.google_price_symbol);
        String priceSymbolRmb = UiUtils.getString(getContext(), R.string.chinese_price_symbol);

        // Overseas regions get the symbol from google_price_symbol and all others get
        // chinese_price_symbol; the same symbol goes into both price lines.
        String priceSymbol = RegionUtils.isOverseas() ? priceSymbolUsd : priceSymbolRmb;

        // TextUtils.isEmpty also covers null, so a missing price is shown as 0 rather than left
        // blank.
        if (TextUtils.isEmpty(priceUsd)) {
            priceUsd = "0";
        }

        // The symbol is passed as the first format argument and the amount as the second.
        String priceTotal = String.format(UiUtils.getString(getContext(), R.string.vip_buy_total_price), priceSymbol, priceUsd);

        totalPrice.setText(priceTotal);

        // The saved line appears only when priceRmb has text; otherwise it is GONE and takes no
        // space.
        if (!TextUtils.isEmpty(priceRmb)) {
            savedPrice.setVisibility(View.VISIBLE);
            String priceSave = String.format(UiUtils.getString(getContext(), R.string.vip_buy_saved_price), priceSymbol, priceRmb);
            savedPrice.setText(priceSave);
        } else {
            savedPrice.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFragmentVipCallBack(FragmentVip.BuyCallback callBack) {
        this.mCallBack = callBack;
    }

}
