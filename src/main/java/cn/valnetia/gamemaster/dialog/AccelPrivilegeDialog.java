/*
 * Picks a dialog height from the privilege type, records the matching owned privileges in
 * ConfigManager, and shows a fixed-width card whose background is the given drawable. The flags
 * are set before the dialog is built, so they are stored even if the user never taps the button.
 * Heights are in dp and are used twice: for the window via SizedDialog and for the background
 * layout, so the two stay equal.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.AccelModeAnim.AccelModeAnimController;

import com.brisario.viewcommon.utils.DisplayUtil;

public class AccelPrivilegeDialog extends SizedDialog {

    public interface AccelPrivilegeDismissCallback {
        void onDismiss();
    }

    private AccelPrivilegeDismissCallback dismissCallback;

    public static void show(
            @NonNull Activity activity,
            AccelModeAnimController.PrivilegeType privilegeType,
            Drawable background,
            AccelPrivilegeDismissCallback callback) {
        // Returning here also skips the flag updates, so nothing is recorded when
        // UiUtils.isActivityInvalid reports true.
        if (UiUtils.isActivityInvalid(activity)) {
            return;
        }

        // Height in dp: ONLY_WIFI, ONLY_MTK and any value not listed keep 316, BOTH uses 328 and
        // WIFI_TO_MTK uses 259.
        int height = 316;
        switch (privilegeType) {
            case BOTH:
                height = 328;
                ConfigManager.getInstance().setWifiPrivilegeOwned(true);
                ConfigManager.getInstance().setMtkPrivilegeOwned(true);
                break;
            case ONLY_WIFI:
                ConfigManager.getInstance().setWifiPrivilegeOwned(true);
                break;
            case ONLY_MTK:
                ConfigManager.getInstance().setMtkPrivilegeOwned(true);
                break;
            case WIFI_TO_MTK:
                // WIFI_TO_MTK sets only the MTK flag and leaves the Wi-Fi flag as it was.
                height = 259;
                ConfigManager.getInstance().setMtkPrivilegeOwned(true);
                break;
        }

        final AccelPrivilegeDialog dialog = new AccelPrivilegeDialog(
                activity,
                R.layout.dialog_accel_privilege,
                320,
                height,
                callback);

        dialog.setCanceledOnTouchOutside(false);
        RelativeLayout layout = dialog.findViewById(R.id.layout_background);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // The same dp value as the window, converted to pixels; for BOTH at a density factor of 3,
        // 328 dp becomes 984 px.
        lp.height = DisplayUtil.dpToPx(activity, height);
        layout.setLayoutParams(lp);
        layout.setBackground(background);

        dialog.findViewById(R.id.text_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private AccelPrivilegeDialog(@NonNull Activity activity, int layoutResId, int width, int height, AccelPrivilegeDismissCallback callback) {
        super(activity, layoutResId, width, height);
        this.dismissCallback = callback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Here the callback may be null.
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }
}
