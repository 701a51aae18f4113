/*
 * Shows the outcome of a mission gift draw as one of two modal dialogs and reports back through a
 * single listener. show picks the success or failure dialog, attaches a cancel hook that logs a
 * back-key event, and displays it. Both dialogs override dismiss, so every close ends in
 * GiftDialogListener.onResult, whether by button, back key or code. The success dialog always
 * reports false, while the failure dialog reports true only after its retry button was pressed.
 * The use and back-to-activity buttons also open the given link in ActivityWeb through AdJumper.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityWeb;

import com.brisario.viewcommon.dialog.BaseDialog;

/**
 * 任务礼包抽奖的返回结果所对应的对话框（成功/失败）
 */

public class MissionGiftDialogs {

    private static void onSuccessCancel(Activity activity, DialogInterface dialog){
        UmengStatistic.sendEventWithFormattedValue(activity, "get_mission_gift_success", "popup_button", "back");
    }

    private static void onFailCancel(Activity activity, DialogInterface dialog){
        UmengStatistic.sendEventWithFormattedValue(activity, "get_mission_gift_fail", "popup_button", "back");
    }

    /**
     * 任务礼包抽奖对话框
     *
     * @param currentActivity 在哪个页面弹出对话框
     * @param link            成功后点击使用跳转到的链接
     * @param isSuccess       抽奖结果（成功/失败）
     * @param listener        回调
     */
    public static void show(@NonNull Activity currentActivity, @NonNull String link, boolean isSuccess,
                            @NonNull GiftDialog.GiftDialogListener listener) {
        // The cancel listener only records the back-key event; because Dialog.cancel goes on to
        // dismiss, the overridden dismiss still delivers onResult afterwards.
        if (isSuccess) {
            SuccessGiftDialog successGiftDialog = new SuccessGiftDialog(currentActivity, link, listener);
            successGiftDialog.setOnCancelListener(dialog -> onSuccessCancel(currentActivity, dialog));
            successGiftDialog.show();
        } else {
            FailGiftDialog failGiftDialog = new FailGiftDialog(currentActivity, link, listener);
            failGiftDialog.setOnCancelListener(dialog -> onFailCancel(currentActivity, dialog));
            failGiftDialog.show();
        }
    }

    /**
     * Shared base for both result dialogs; configure runs inside the constructor, so subclasses
     * get the window setup and cancel rules before they set their content.
     */
    public static class GiftDialog extends BaseDialog {

        public interface GiftDialogListener {
            /**
             * 对话框退出都回调，如果点击了再抽一次，则getGiftAgain为true，用于用户再次抽取礼包
             *
             * @param getGiftAgain 是否再抽一次
             */
            void onResult(boolean getGiftAgain);
        }

        public GiftDialog(@NonNull Activity activity, int themeResId) {
            super(activity, themeResId);
            configure(activity);
        }

        private void configure(@NonNull Activity activity) {
            setWindow(activity);
            // The back key may close the dialog, which goes through the cancel listener set in
            // show, but a tap outside it does not.
            setCancelable(true);
            setCanceledOnTouchOutside(false);
        }
    }

    private static class SuccessGiftDialog extends GiftDialog {
        private final Activity activity;
        private final String link;
        @NonNull
        private final GiftDialogListener listener;

        public SuccessGiftDialog(@NonNull Activity activity, @NonNull String link, @NonNull GiftDialogListener listener) {
            super(activity, R.style.AppDialogTheme);
            this.activity = activity;
            // Content must be set before bindButtons, whose findViewById calls look up the close
            // and use buttons in this layout.
            setContentView(R.layout.dialog_exchange_sf_coupon_success);
            bindButtons();
            this.link = link;
            this.listener = listener;
        }

        private void bindButtons() {
            findViewById(R.id.iv_close).setOnClickListener((v) -> onClose(v));
            findViewById(R.id.btn_to_use).setOnClickListener((v) -> onUse(v));
        }

        private void onClose(View view) {
            UmengStatistic.sendEventWithFormattedValue(this.activity, "get_mission_gift_success", "popup_button", "close");
            dismiss();
        }

        private void onUse(View view) {
            UmengStatistic.sendEventWithFormattedValue(this.activity, "get_mission_gift_success", "popup_button", "back_activity_page");
            dismiss();
            // Dismiss comes first, so the listener receives onResult(false) before the link is
            // opened.
            AdJumper.jumpToLink(this.activity, this.link, ActivityWeb.class, "", 100, false, false, 1);
        }

        /**
         * Whatever closes this dialog, the caller is told not to draw again.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            this.listener.onResult(false);
        }
    }

    private static class FailGiftDialog extends GiftDialog {

        /**
         * Starts false and is set true only by the retry button just before it dismisses, so
         * dismiss can tell a retry apart from every other way out.
         */
        private boolean getGiftAgain;

        private GiftDialogListener listener;
        private String link;

        /**
         * Builds the view and wires both buttons; the public constructor fills in listener and
         * link right after, which is in time because the click handlers only read them later.
         */
        private FailGiftDialog(@NonNull Activity activity, int styleId) {
            super(activity, styleId);
            getGiftAgain = false;
            setContentView(R.layout.dialog_exchange_sf_coupon_fail);
            findViewById(R.id.button_cancel).setOnClickListener(v -> onBackToActivity(activity, v));
            findViewById(R.id.button_confirm).setOnClickListener(v -> {
                getGiftAgain = true;
                UmengStatistic.sendEventWithFormattedValue(activity, "get_mission_gift_fail", "popup_button", "get_gift_again");
                dismiss();
            });
        }

        public FailGiftDialog(@NonNull Activity activity, @NonNull String link, @NonNull GiftDialogListener listener) {
          this(activity, R.style.AppDialogTheme);
          this.listener = listener;
          this.link = link;
        }

        private void onBackToActivity(Activity activity, View view) {
            // Opens the link, logs, then dismisses with getGiftAgain still false, so the listener
            // is told not to draw again.
            AdJumper.jumpToLink(activity, this.link, ActivityWeb.class, "", 100, false, false, 1);
            UmengStatistic.sendEventWithFormattedValue(activity, "get_mission_gift_fail", "popup_button", "back_activity_page");
            dismiss();
        }

        @Override
        public void dismiss() {
            super.dismiss();
            this.listener.onResult(this.getGiftAgain);
        }
    }
}
