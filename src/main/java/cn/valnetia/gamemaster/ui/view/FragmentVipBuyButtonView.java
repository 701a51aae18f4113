/*
 * Inflates the shared buy button layout and passes taps on its button to the callback set by the
 * VIP screen.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;

/**
 * 购买按钮视图
 * 注意！这个是两个 VIP/SVIP 的统一的购买按钮的 view.
 */
public class FragmentVipBuyButtonView extends LinearLayout
        implements FragmentVip.BuyView {

    /**
     * Stays null until setFragmentVipCallBack is called; any tap before that does nothing.
     */
    @Nullable
    private FragmentVip.BuyCallback mCallBack;

    public FragmentVipBuyButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.vip_view_buy, this);
        setupBuyButton();
    }

    private void setupBuyButton() {
        // The layout editor preview skips listener wiring.
        if (isInEditMode()) {
            return;
        }
        findViewById(R.id.btn_vip_buy_product)
                .setOnClickListener(this::onBuyClicked);
    }

    private void onBuyClicked(View v) {
        if (mCallBack != null) {
            mCallBack.onBuyClick();
        }
    }

    @Override
    public void showProduct(@Nullable ProductDetail product, String priceUsd, String priceRmb, boolean isVip) {
    }

    @Override
    public void setFragmentVipCallBack(FragmentVip.BuyCallback callBack) {
        this.mCallBack = callBack;
    }

}
