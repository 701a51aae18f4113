/*
 * Shows and dismisses dialogs through static helpers. Three kinds are handled: a single tracked
 * download-progress dialog, a single shared loading spinner, and one-off GeneralDialog prompts for
 * errors, info and retry. Resource ids are looked up by name through MResource. State lives in
 * static fields, so only one progress dialog and one spinner are tracked at a time. showDialog
 * calls init before touching tv_msg, and dismissDialog clears the spinner fields so the next show
 * rebuilds them.
 */
package com.pelnefen.game.base.util;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnefen.game.base.dialog.DownloadProgressDialog;
import com.pelnefen.game.base.dialog.GeneralDialog;
import com.pelnefen.game.base.listener.IDownloadListener;

@Keep
public class DialogUtil {
    /**
     * Holds at most one download dialog; it is replaced on each show and nulled by
     * dismissDownloadProgressDialog.
     */
    private static DownloadProgressDialog _downloadProgressDialog;

    public static DownloadProgressDialog showDownloadProgressDialog(Context context, IDownloadListener listener) {
        // Releasing and dismissing any previous dialog first keeps two progress dialogs from
        // stacking.
        dismissDownloadProgressDialog();
        _downloadProgressDialog = new DownloadProgressDialog(context);
        _downloadProgressDialog.init();
        _downloadProgressDialog.setListener(listener);
        // An exception from show is printed, and the dialog is still stored and returned.
        try {
            _downloadProgressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
        return _downloadProgressDialog;

    }

    /**
     * Returns null before the first show or after a dismiss.
     */
    public static DownloadProgressDialog getDialogProgressDialog(){
        return _downloadProgressDialog;
    }

    public static void dismissDownloadProgressDialog() {
        if (_downloadProgressDialog != null) {
            // release runs even when the dialog is not showing, while dismiss runs only when it
            // is. The field is nulled either way.
            _downloadProgressDialog.release();
            if (_downloadProgressDialog.isShowing()) {
                try {
                    _downloadProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            _downloadProgressDialog=null;
        }
    }

    /**
     * Shared spinner state: view, tv_msg and iv_pd belong to the current dialog and are set
     * together.
     */
    private static Dialog dialog;
    private static View view;
    private static TextView tv_msg;
    private static ImageView iv_pd;

    /**
     * If the dialog is showing for the same context, it is kept as is. If it is showing for
     * another context, it is dismissed and rebuilt. Exceptions are swallowed here, so callers wrap
     * their use in their own try.
     */
    private static void init(Context context) {
        try {
            if (dialog != null && dialog.isShowing()) {
                if (isSameContext(dialog, context)) {
                    return;
                }
                dialog.dismiss();
            }
            // A hidden dialog from the same context is reused; one from another context is
            // replaced.
            if (dialog == null || !isSameContext(dialog, context)) {
                dialog = new Dialog(context, MResource.getIdByName(context,"R.style.mgc_sdk_customDialog"));
                view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"R.layout.leto_minigame_sdk_dialog_loading"), null);
                iv_pd =  view.findViewById(MResource.getIdByName(context,"R.id.minigame_sdk_iv_circle"));
                dialog.setCancelable(false);// 不可是有back键取消
                dialog.setCanceledOnTouchOutside(false);// 不可是有点击屏幕外取消

                tv_msg = view.findViewById(MResource.getIdByName(context,"R.id.minigame_sdk_tv_msg"));
                dialog.setContentView(view);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Matches when the dialog's context is the given one, or a ContextWrapper whose direct base is
     * the given one. Only one level is unwrapped.
     */
    private static boolean isSameContext(Dialog d, Context context) {
        Context c = d.getContext();
        return c == context
                || (c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() == context);
    }


    /**
     * The text is updated on every call. The rotation and show start only when the dialog is not
     * already showing, so a repeated call just changes the message.
     */
    public static void showDialog(Context context, String msg) {
        try {
            init(context);
            tv_msg.setText(msg);
            if (dialog != null && !dialog.isShowing()) {
                iv_pd.startAnimation(rotaAnimation());
                dialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * cancelable takes effect only when the dialog is newly shown. Returns null if anything
     * throws.
     */
    public static Dialog showDialog(Context context,boolean cancelable, String msg) {
        try {
            init(context);
            tv_msg.setText(msg);
            if (dialog != null && !dialog.isShowing()) {
                // This replaces the back-key setting from init; touching outside still cannot
                // cancel.
                dialog.setCancelable(cancelable);
                iv_pd.startAnimation(rotaAnimation());
                dialog.show();
            }
            return dialog;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only a showing dialog is dismissed and its fields cleared; a hidden one keeps its fields for
     * reuse by init.
     */
    public static void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Stops the endless rotation started by showDialog.
                iv_pd.clearAnimation();
                dialog = null;
                view = null;
                tv_msg = null;
                iv_pd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 旋转动画
     */
    public static Animation rotaAnimation() {
        // The 0.5f pivots spin the image about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 355f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(888);// 设置动画持续周期
        // One 888 ms turn repeats until clearAnimation.
        rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        rotateAnimation.setStartOffset(0);// 执行前的等待时间
        // Each repeat jumps back to 0 degrees after reaching 355.
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        return rotateAnimation;
    }


    /**
     * 正在显示进度框
     */
    public static boolean isShowing() {
        // Returns false when no spinner has been built or after dismissDialog nulled it.
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * 显示通用提示对话框 ，发生错误的时候会显示
     */
    public static void showErrorDialog(Context ctx, String message) {
        // Each call builds a new dialog with no reference kept, so this class cannot dismiss it.
        GeneralDialog dlg = new GeneralDialog(ctx,
                ctx.getString(MResource.getIdByName(ctx,"R.string.cgc_info_dialog_title")), message,
                MResource.getIdByName(ctx,"R.drawable.leto_cgc_dialog_failed"));
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * 显示通用提示对话框 ，发生错误的时候会显示
     */

    public static void showErrorDialog(Context ctx, String message,
                                       DialogInterface.OnClickListener listener) {
        // Unlike the two-argument variant, this one does not call setCancelable and passes false
        // and the listener to GeneralDialog.
        GeneralDialog dlg = new GeneralDialog(ctx,
                ctx.getString(MResource.getIdByName(ctx,"R.string.cgc_info_dialog_title")), message,
                MResource.getIdByName(ctx,"R.drawable.leto_cgc_dialog_failed"), false, listener);
        dlg.show();
    }

    /**
     * 显示通用提示对话框 ，发生正常的提示的时候回显示
     */
    public static void showInfoDialog(Context ctx, String message,
                                      int drawableId) {
        // drawableId is used as a resource id directly, without an MResource lookup.
        GeneralDialog dlg = new GeneralDialog(ctx,
                ctx.getString(MResource.getIdByName(ctx,"R.string.cgc_info_dialog_title")), message,
                drawableId);
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * 显示带自定义标题的通用提示对话框
     */
    public static void showInfoDialog(Context ctx, String title,
                                      String message, int drawableId) {
        GeneralDialog dlg = new GeneralDialog(ctx, title, message, drawableId);
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * 显示通用提示对话框 ，发生错误之后想要询问用户是否要重试的时候会显示
     */
    public static void showRetryDialog(Context ctx, String message,
                                       DialogInterface.OnClickListener listener) {
        // Built like the error dialog but with true, and the OK button is relabelled with the
        // retry string.
        GeneralDialog dlg = new GeneralDialog(ctx,
                ctx.getString(MResource.getIdByName(ctx,"R.string.cgc_info_dialog_title")), message,
                MResource.getIdByName(ctx,"R.drawable.leto_cgc_dialog_failed"), true, listener);
        dlg.setOkButtonText(ctx.getString(MResource.getIdByName(ctx,"R.string.cgc_retry")));
        dlg.show();
    }

}
