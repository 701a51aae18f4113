/*
 * Shows a fixed-size image popup on the transparent dialog base: showAdDialog builds it at 290 by
 * 477 dp, binds the image and close button, blocks outside-touch cancelling and shows it.
 */
package cn.valnetia.gamemaster.dialog.transparentdialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

/**
 * 透明背景的弹窗，单纯展示一个图片。
 */
public class ImageTransparentDialog extends TransDialogBase {

    public ImageTransparentDialog(@NonNull Activity activity, int layoutResID, int widthDp, int heightDp) {
        super(activity, layoutResID, widthDp, heightDp);
    }

    @NonNull
    public static ImageTransparentDialog showAdDialog(Activity activity, Drawable image) {
        ImageTransparentDialog result = new ImageTransparentDialog(activity, R.layout.dialog_transparent_image, 290, 477);
        result.bindAdImage(image);
        result.setCanceledOnTouchOutside(false);
        result.show();
        return result;
    }

    private void bindAdImage(Drawable drawable) {
        // The close button is wired even when no image is given, so the dialog can still be
        // dismissed.
        findViewById(R.id.view_close_button).setOnClickListener(this::onCloseClicked);
        // A null drawable leaves whatever image the layout defines.
        if (drawable != null) {
            ImageView imageView = findViewById(R.id.img_view_ad);
            imageView.setImageDrawable(drawable);
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

}
