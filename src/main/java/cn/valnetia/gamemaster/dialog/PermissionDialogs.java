/*
 * Builds three permission-related dialogs on a given activity. Each button and cancel path
 * dismisses the dialog and then forwards to a caller callback; the positive paths in the location
 * and storage dialogs also open the system permission settings before that callback. The location
 * dialog adds a checkbox prompt whose checked state, when set, is recorded through
 * setLocationRemembered on whichever path closes it.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.permission.PermissionsManager;

/**
 * 申请权限相关对话框
 */
public class PermissionDialogs {

    public static void showLocationPermissionDialog(
          @NonNull Activity activity,
          @NonNull DialogInterface.OnClickListener onLeftBtn,
          @NonNull DialogInterface.OnClickListener onRightBtn
    ) {
        CheckPromptDialog dialog = new CheckPromptDialog(activity);
        // One-element array so the lambdas can share and update the checkbox state, since a plain
        // local captured by a lambda must be effectively final.
        boolean[] showTimesNoAsk = new boolean[1];
        dialog.setPromptText(R.string.dialog_request_permission_location_tips, (CompoundButton buttonView, boolean isChecked) -> {
            showTimesNoAsk[0] = isChecked;
        });

        // All three exits record the checkbox the same way, so the choice is kept whether the user
        // taps a button or cancels.
        dialog.setNegativeButton(R.string.dialog_request_permission_location_left_bt, (view, which) -> {
            // 左侧按钮
            if (showTimesNoAsk[0]) {
                AppSettings.getInstance().setLocationRemembered();
            }
            dialog.dismiss();
            onLeftBtn.onClick(view, which);
        });
        dialog.setPositiveButton(R.string.dialog_request_permission_location_right_bt, (dialog2, which) -> {
            // 右侧按钮, 打开系统设置界面
            if (showTimesNoAsk[0]) {
                AppSettings.getInstance().setLocationRemembered();
            }
            dialog.dismiss();
            // Settings are opened before onRightBtn runs.
            PermissionsManager.openPermissionSettings(activity);
            onRightBtn.onClick(dialog2, which);
        });
        // A cancel is reported to onLeftBtn as BUTTON_NEGATIVE, so callers see it as a left-button
        // press.
        dialog.setOnCancelListener(dialog2 -> {
            // 用户取消对话框
            if (showTimesNoAsk[0]) {
                AppSettings.getInstance().setLocationRemembered();
            }
            dialog.dismiss();
            onLeftBtn.onClick(dialog2, DialogInterface.BUTTON_NEGATIVE);
        });
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setTitle(R.string.dialog_request_permission_location_title);
        dialog.setMessageRes(R.string.dialog_request_permission_location_content);
        dialog.show();
    }

    public static void showSimpleDialog(
          @NonNull Activity activity, @StringRes int title, @StringRes int message, @StringRes int buttonLabel,
          DialogInterface.OnClickListener positiveBtnListener) {
        // Only a positive button; its listener is passed straight through, so no explicit dismiss
        // happens here.
        CommonDialog dialog = new StyledDialog(activity);
        dialog.setTitle(title);
        dialog.setMessageRes(message);
        dialog.setPositiveButton(buttonLabel, positiveBtnListener);
        dialog.show();
    }

    public static void showStoragePermissionDialog(
          @NonNull Activity activity,
          @NonNull DialogInterface.OnClickListener onAlbum,
          @NonNull DialogInterface.OnClickListener onCamera) {
        StyledDialog dialog = new StyledDialog(activity);
        dialog.setTitle(R.string.dialog_request_permission_storage_title);
        dialog.setMessageRes(R.string.dialog_request_permission_storage_content);
        // The cancel button and a cancel both go to onCamera, so it receives every negative
        // outcome; onAlbum fires only after the settings screen is opened.
        dialog.setNegativeButton(R.string.cancel,
              (dialog2, which) -> {
                  dialog.dismiss();
                  onCamera.onClick(dialog2, which);
              }
        );
        dialog.setOnCancelListener(dialog2 -> {
            dialog.dismiss();
            onCamera.onClick(dialog2, DialogInterface.BUTTON_NEGATIVE);

        });
        dialog.setPositiveButton(R.string.dialog_request_permission_storage_right_bt,
              (dialog2, which) -> {
                  dialog.dismiss();
                  PermissionsManager.openPermissionSettings(activity);
                  onAlbum.onClick(dialog2, which);
              }
        );
        dialog.setMessageLineSpacing();
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.show();
    }
}
