/*
 * Shows a login prompt on the transparent dialog base, built and shown entirely by showLoginGuide
 * at 320 by 337 dp. The title text comes from the sundry config and is enlarged under a Chinese
 * locale. The login and close buttons both dismiss the dialog. The login handler and a dismiss
 * listener send the user's choice through UmengStatistic under the plan_b key.
 */
package cn.valnetia.gamemaster.dialog.transparentdialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * 登录引导弹窗
 */
public class LoginGuideDialog extends TransDialogBase {

    /**
     * Title size in sp, applied only when the locale is Chinese; other locales keep the layout's
     * size.
     */
    private static final int titleTextSize = 25;

    private LoginGuideDialog(@NonNull Activity activity, int layoutResID, int widthDp, int heightDp) {
        super(activity, layoutResID, widthDp, heightDp);
    }

    public static void showLoginGuide(@NonNull Activity activity) {
        // The constructor is private, so this method is the only way to create the dialog.
        LoginGuideDialog result = new LoginGuideDialog(activity, R.layout.dialog_guide_login, 320, 337);
        result.setCanceledOnTouchOutside(false);
        TextView tvTitle = result.findViewById(R.id.dialog_guide_login_title_tv);
        tvTitle.setText(SundryConfigLoader.getSundryConfig().getSwitchModePopupDesc());
        if (UiUtils.isChineseLocale(activity)) {
            tvTitle.setTextSize(titleTextSize);
        }
        result.findViewById(R.id.dialog_to_login).setOnClickListener(v -> onLoginClicked(activity, result, v));
        result.findViewById(R.id.img_close_guide_dialog).setOnClickListener(v -> onCloseClicked(result, v));
        // Runs on every dismissal, including the one from the close button, and reports "no".
        result.setOnDismissListener(dialog1 -> onDismissed(activity, dialog1));
        result.show();
    }

    private static void onLoginClicked(Activity activity, LoginGuideDialog dialog, View view) {
        reportLoginChoice(activity, "yes");
        dialog.dismiss();
        // 增加登录链路的统计
        UmengStatistic.sendEventWithParam(activity, UmengStatistic.StatisticEvent.PAGE_LOGIN_IN_ROUTE, "login_path", "mode_page_login");

        LoginNavigator.cancelLogin(activity);
    }

    private static void onCloseClicked(LoginGuideDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onDismissed(Activity activity, DialogInterface dialog) {
        reportLoginChoice(activity, "no");
    }

    /**
     * Both choices go to the same event and differ only in the plan_b value.
     */
    private static void reportLoginChoice(@NonNull Context context, @NonNull String loginChoice) {
        UmengStatistic.sendEventWithParam(context, UmengStatistic.StatisticEvent.SERVICE_TRY_PROMPT_MODE, "plan_b", loginChoice);
    }

}
