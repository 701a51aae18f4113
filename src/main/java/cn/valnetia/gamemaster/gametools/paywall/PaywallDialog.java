package cn.valnetia.gamemaster.gametools.paywall;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.paywall.data.FuncType;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.utils.AppContextProvider;

/**
 * Paywall popup shown when a non-VIP user opens a tool the downloaded config marks as paid. Each
 * construction reports one popup-show event.
 */
public class PaywallDialog extends BaseDialog {

    @FuncType.Android.FuncTypeAndroid
    private final int funcType;

    public PaywallDialog(@NonNull Activity activity, @FuncType.Android.FuncTypeAndroid int funcType) {
        super(activity, R.style.DialogTransparentTheme);
        setContentView(R.layout.dialog_pay_wall);
        setWindow(activity);
        // funcType must be set before bindViews(), because loadBackground() reads it to pick the
        // background URL.
        this.funcType = funcType;
        bindViews();
        this.setCancelable(true);
        // The back key closes the dialog, but a tap outside it does not.
        this.setCanceledOnTouchOutside(false);
        // "from" is null for a funcType that has no entry in FUNC_NAME_MAP.
        SensorsStatistic.trackEventWithParams("app_popup_show",
                "popup_name", "member_interception",
                "from", FuncType.FUNC_NAME_MAP.get(funcType));
    }

    private String getBackgroundUrl() {
        return PaywallHelper.getPortalBgUrl(funcType);
    }

    private int getDefaultBackground() {
        return R.drawable.pay_wall_default_bg;
    }

    private void loadBackground() {
        ImageView ivBg = findViewById(R.id.dialog_bg);
        final int defaultBg = getDefaultBackground();
        // Glide is only started for a live owner activity. Otherwise the bundled background is set
        // directly.
        if (ViewUtil.isActivityDestroyed(ownerActivity)) {
            ivBg.setBackgroundResource(defaultBg);
            return;
        }
        // The default drawable also covers an empty URL, which is returned when no config entry
        // matches.
        RequestOptions options = new RequestOptions().error(defaultBg);
        // Any image-loading failure is swallowed so the dialog still opens, without a background.
        try {
            Glide.with(ownerActivity)
                    .asBitmap()
                    .apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(getBackgroundUrl())
                    .into(ivBg);
        } catch (Throwable ignored) {
        }
    }

    private void bindViews() {
        findViewById(R.id.close_btn)
                .setOnClickListener(this::onCloseClicked);
        findViewById(R.id.to_buy_btn)
                .setOnClickListener(this::onBuyClicked);
        loadBackground();
    }

    private void onCloseClicked(View v) {
        this.dismiss();
        SensorsStatistic.trackEventWithParams("app_popup_click",
                "popup_name", "member_interception",
                "click_action", "close");
    }

    private void onBuyClicked(View v) {
        // The dialog is dismissed before the VIP store page is started.
        this.dismiss();
        UiUtils.startActivity(getContext(), ActivityVip.class);
        SensorsStatistic.trackEventWithParams("app_popup_click",
                "popup_name", "member_interception",
                "click_action", "buy_member");
    }

    @Override
    protected void setWindow(Activity activity) {
        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams p = window.getAttributes();
            // Fixed width of 320dp, centred; the height stays as the theme and layout give it.
            p.width = DisplayUtil.dpToPx(AppContextProvider.getContext(), 320.0F);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(p);
        }
    }
}
