/*
 * Fixed-size dialog about free VIP. It shows a bundled image with rounded top corners and has a
 * confirm button and a close button. showFreeVipDialog shows it, records it as shown and reports a
 * "popup" event. Confirm reports "confirm" and dismisses; close dismisses without an event.
 * onStart sets the window to 320 by 360 dp, centred.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.BitmapUtils;
import com.brisario.viewcommon.utils.DisplayUtil;

public class FreeVipDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;

    public FreeVipDialog(@NonNull Activity context) {
        super(context, R.style.AppMainPageDialogTheme);
        this.activity = context;
        initContent();
    }

    private void initContent() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_free_vip_notify, null);
        ImageView dialog_bg = inflate.findViewById(R.id.dialog_bg);
        Resources resources = activity.getResources();
        // If resources are null, no image is set and the background keeps whatever the layout
        // gives it.
        if (resources != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.dialog_free_vip_notify_content);
            // getDimension returns pixels, so the radius follows screen density.
            float corner = resources.getDimension(R.dimen.space_size_8);
            // The first four entries carry the radius and the last four are zero; only the top
            // corners are intended to be rounded.
            float roundlas[] = new float[]{corner, corner, corner, corner, 0, 0, 0, 0};
            dialog_bg.setImageBitmap(BitmapUtils.roundCornersWithRadii(bitmap, roundlas));
        }
        inflate.findViewById(R.id.dialog_confirm_button).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_close_button).setOnClickListener(this);
        setContentView(inflate);
        // Only the two buttons close the dialog; touching outside does not.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        Window window = getWindow();
        // The window can be null, for example before the dialog is attached; sizing is then
        // skipped.
        if (window == null) {
            return;
        }
        int width = DisplayUtil.dpToPx(activity, 320.0F);
        int height = DisplayUtil.dpToPx(activity, 360.0F);
        DisplayUtil.setWindowLayout(window, width, height, Gravity.CENTER, 0);
    }

    public static void showFreeVipDialog(@NonNull Activity context) {
        FreeVipDialog dialog = new FreeVipDialog(context);
        dialog.show();
        // The flag is set as soon as the dialog is shown, before the user has acted on it.
        AppSettings.getInstance().setFreeVipDialogShown(true);
        UmengStatistic.sendEventWithFormattedValue(context, "growth_center_free_vip_guide_popup", "action", "popup");
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm_button:
                UmengStatistic.sendEventWithFormattedValue(activity, "growth_center_free_vip_guide_popup", "action", "confirm");
                dismiss();
                break;
            // Closing sends no event, unlike confirm.
            case R.id.dialog_close_button:
                dismiss();
                break;
        }
    }
}
