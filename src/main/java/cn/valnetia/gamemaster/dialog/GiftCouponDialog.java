/*
 * Shows a coupon offer at the bottom of the screen and records the answer as a yes or no analytics
 * event. Closing it stores the gift coupon setting as false. Taking the offer dismisses the
 * dialog, then queries the coupon list through the prepared callback when logged in, or goes to
 * login otherwise. Instances are built only by the package-level show. That method also makes the
 * dialog non-cancelable, so one of the two buttons must be used.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.exchange.CouponExchange;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;

public class GiftCouponDialog extends BaseDialog  {

    /** 使用场景（或活动）标签：调查问卷. */
    public static final String QUESTIONNAIRE_TAG = "wenjuan";
    /** 使用场景（或活动）标签. */
    public static final String SAFETY_TAG = "anfu";

    /**
     * Created once per dialog and handed to the coupon list query. It is built from the activity
     * and both tags.
     */
    private final CouponExchange.CouponListCallback giftRequest;

    private GiftCouponDialog(@NonNull Activity context) {
        super(context);

        final Activity activity = context;
        giftRequest = new CouponExchange.CouponListCallback(activity, QUESTIONNAIRE_TAG,SAFETY_TAG, null);

        setContentView(R.layout.layout_coupon_of_question);

        Window window = getWindow();
        if (window != null) {
            applyWindowLayout(context, window);
        }
        // 关闭按钮
        View closeButton = findViewById(R.id.img_close);
        // Closing counts as declining: the gift coupon setting is stored as false before the no
        // event is sent.
        closeButton.setOnClickListener((View v)-> this.onNoGiftClick(activity, v));
        // 按钮：领优惠券
        Button button = findViewById(R.id.button_get_gift);
        // Login state is read here for the label and again in the click handler. A login change
        // while the dialog is open changes the action but not the label.
        button.setText(AccountManager.isLoggedIn() ? R.string.button_get_gift : R.string.button_get_gift_login);
        button.setOnClickListener((View v)-> {
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_1234_GIFT,"yes");
            // The dialog is dismissed before the query or the login navigation starts.
            dismiss();
            if (AccountManager.isLoggedIn()) {
                AccountApi.queryCouponList(this.giftRequest, false);
            }else{
                LoginNavigator.cancelLogin(activity);
            }
        });
    }

    private void onNoGiftClick(Activity activity, View view) {
        AppSettings.getInstance().setGiftCouponEnabled(false);
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_1234_GIFT,"no");
        dismiss();
    }

    private void applyWindowLayout(Context context, Window window) {
        // Color 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window spans the full screen width, wraps its content height and sits at the bottom.
        layoutParams.width = DisplayUtil.getScreenWidth(context, false);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
    }

    static void show(@NonNull Activity activity){
        GiftCouponDialog gift = new GiftCouponDialog(activity);
        gift.setCancelable(false);
        gift.show();
    }

}
