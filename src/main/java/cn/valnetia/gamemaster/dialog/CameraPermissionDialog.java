/*
 * Shows a prompt asking the user to enable camera permission. It has a background image with
 * rounded top corners, a close button and an open button. The static showDialog builds and shows
 * it, then reports a "popup" action under the camera_permission_popup event. The close button and
 * a cancel each report "close", and the open button reports "enable". The open button also sends
 * the user to the permission settings screen through PermissionsManager before the dialog is
 * dismissed.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.BitmapUtils;

public class CameraPermissionDialog extends BaseDialog implements View.OnClickListener {

    private ImageView closeButton;
    private TextView openButton;
    @NonNull
    private final Activity activity;

    public CameraPermissionDialog(@NonNull Activity activity) {
        super(activity, R.style.AppDialogTheme);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_request_camera_permission, null);
        ImageView bgImageView = rootView.findViewById(R.id.dialog_bg);
        Resources resources = activity.getResources();
        // When the activity returns no Resources, the layout's own background image is left in
        // place.
        if (resources != null) {
            Bitmap source = BitmapFactory.decodeResource(resources, R.drawable.request_camera_permission_dialog_bg);
            float radius = resources.getDimension(R.dimen.space_size_8);
            // In the radii array the first four entries take the space_size_8 dimension and the
            // last four are 0.
            bgImageView.setImageBitmap(BitmapUtils.roundCornersWithRadii(source, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));
        }
        closeButton = rootView.findViewById(R.id.dialog_close_button);
        closeButton.setOnClickListener(this);
        openButton = rootView.findViewById(R.id.dialog_open_button);
        openButton.setOnClickListener(this);

        setContentView(rootView);
        // Only a cancel reaches the listener below; a plain dismiss does not. That is why onClick
        // reports the close button itself.
        setCanceledOnTouchOutside(false);
        this.setOnCancelListener(dialog -> {
            onCancel(dialog);
        });
    }

    private void onCancel(DialogInterface dialog) {
        // The application context is used for the report, so the event call holds no reference to
        // the activity.
        reportAction(activity.getApplicationContext(), "close");
    }

    private static void reportAction(Context context, String value) {
        UmengStatistic.sendEventWithFormattedValue(context, "camera_permission_popup", "action", value);
    }

    /**
     * A null activity is ignored. The "popup" report is sent only after show() has been called.
     */
    public static void showDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        CameraPermissionDialog dialog = new CameraPermissionDialog(activity);
        dialog.show();
        reportAction(activity.getApplicationContext(), "popup");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close dismisses first and then reports. Open reports and starts the settings screen
        // while the dialog is still up, and dismisses last.
        if (id == R.id.dialog_close_button) {
            this.dismiss();
            reportAction(activity.getApplicationContext(), "close");
        } else if (id == R.id.dialog_open_button) {
            reportAction(activity.getApplicationContext(), "enable");
            PermissionsManager.openPermissionSettings(activity);
            this.dismiss();
        }
    }
}
