/*
 * Static helpers that convert, reshape and resize bitmaps and drawables by drawing on a Canvas.
 * Rounding and circle cropping draw a mask shape first and then the source with SRC_IN, so only
 * pixels inside the mask survive. drawToBitmap renders a drawable into a new bitmap, falling back
 * from ARGB_8888 to RGB_565 on OutOfMemoryError, and scaleDrawable uses it to render a drawable
 * before resizing it. Other helpers encode PNG or packed RGB bytes, decode Base64, read resource
 * sizes and scale bitmaps.
 */
package com.brisario.viewcommon.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

import java.io.ByteArrayOutputStream;

import dalvolin.logging.SdkLog;

public class BitmapUtils {

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } finally {
            // The byte array is taken before the stream is closed, and closing a
            // ByteArrayOutputStream does not discard its data.
            CommonUtils.closeQuietly(baos);
        }
    }

    @Nullable
    public static Bitmap roundCorners(Bitmap bitmap, float rx) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_4444 keeps an alpha channel, needed for transparent corners, at 4 bits per channel.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF r = new RectF(rect);


        // Clears the output to fully transparent so everything outside the rounded rectangle has
        // zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(r, rx, rx, paint);
        // SRC_IN keeps source pixels only where the rounded-rectangle mask is opaque.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 生成 RGB 字节流
     */
    public static byte[] toRgbBytes(@NonNull Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] rgbArray = new int[w * h];
        bitmap.getPixels(rgbArray, 0, w, 0, 0, w, h); // 获取RGB像素值
        byte[] result = new byte[w * h * 3];
        for (int i = 0; i < rgbArray.length; ++i) {
            int rgb = rgbArray[i];
            // Example: pixel 0xFF336699 becomes bytes 0x33, 0x66, 0x99; alpha is dropped and
            // pixels are laid out row by row, three bytes each.
            result[i * 3] = (byte) ((rgb >> 16) & 0xff);
            result[i * 3 + 1] = (byte) ((rgb >> 8) & 0xff);
            result[i * 3 + 2] = (byte) (rgb & 0xff);
        }
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // RGB_565 is used only when the drawable reports itself opaque; a drawable with no
        // intrinsic size reports -1, and createBitmap rejects non-positive sizes.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Drawables draw into their bounds, so the bounds must match the bitmap first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Nullable
    public static Bitmap drawToBitmap(
            Drawable drawable,
            int destWidth,
            int destHeight,
            float shrinkX,
            float shrinkY,
            int originalWidth,
            boolean avoidRGB565) {
        if (destWidth <= 0 || destHeight <= 0) {
            return null;
        }
        Bitmap result = null;
        // When avoidRGB565 is false, ARGB_8888 is never tried and the result has no alpha channel.
        if (avoidRGB565) {
            try {
                result = Bitmap.createBitmap(destWidth, destHeight, Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                SdkLog.logError("", "", e);
            }
        }
        // Reached on the first pass when avoidRGB565 is false, or as a smaller fallback after
        // ARGB_8888 ran out of memory.
        if (result == null) {
            try {
                result = Bitmap.createBitmap(destWidth, destHeight, Config.RGB_565);
            } catch (OutOfMemoryError e) {
                SdkLog.logError("", "", e);
            }
        }
        if (result == null) {
            return null;
        }

        Canvas canvas;
        try {
            canvas = new Canvas(result);
        } catch (OutOfMemoryError e) {
            // A blank bitmap is returned when no canvas can be made for it.
            return result;
        }

        drawable.setBounds(0, 0, destWidth, destHeight);
        try {
            // Example: intrinsic width 50 with originalWidth 100 and shrink 0.5 draws the drawable
            // at half size around the bitmap's center; scaleDrawable passes 0, so its drawables
            // are drawn unscaled.
            if (drawable.getIntrinsicWidth() >= originalWidth) {
                drawable.draw(canvas);
            } else {
                canvas.save();
                // Scaling about the center keeps the shrunk drawable centered in the bitmap.
                canvas.scale(shrinkX, shrinkY, destWidth * 0.5f, destHeight * 0.5f);
                drawable.draw(canvas);
                canvas.restore();
            }
        } catch (RuntimeException e) {
            // 绘制失败时仍返回已创建的位图
        }
        return result;
    }

    @Nullable
    public static Bitmap loadScaledBitmap(Resources resources, int id, int w, int h) {
        if (resources == null) {
            return null;
        }
        try {
            // A drawable that is not a BitmapDrawable throws ClassCastException, which the catch
            // turns into null, as it does a missing resource.
            BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(id);
            Bitmap bmp = drawable.getBitmap();
            return bmp != null ? scaleBitmap(bmp, w, h) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static Bitmap decodeBase64Bitmap(@NonNull String src) {
        Bitmap bitmap;
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught; bytes that are
            // not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(src, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            SdkLog.logException(e, "");
            bitmap = null;
        }
        return bitmap;
    }

    //自定义圆角角度
    public static Bitmap roundCornersWithRadii(Bitmap bitmap, float[] rx) {
        // rx holds x and y radius pairs for the four corners clockwise from the top-left, so
        // Path.addRoundRect needs at least 8 values.
        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Config.ARGB_8888
        );
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Path path = new Path();

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF r = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // An opaque mask color gives the mask full alpha; under SRC_IN only that alpha matters,
        // not the gray tone.
        paint.setColor(0xFF424242);
        path.addRoundRect(r, rx, Direction.CW);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static int[] getBitmapSize(Context context, int resId) {
        // A null context yields a 0 by 0 size instead of decoding.
        if (context == null){
            return new int[]{0, 0};
        }
        int[] imageSize = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated; outWidth and outHeight are
        // -1 if the resource cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int width = options.outWidth;
        int height = options.outHeight;

        imageSize[0] = width;
        imageSize[1] = height;
        return imageSize;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int toWidth, int toHeight) {
        if (bitmap == null || toWidth <= 0 || toHeight <= 0) {
            return null;
        }
        // Filtering off means nearest-neighbor scaling.
        return Bitmap.createScaledBitmap(bitmap, toWidth, toHeight, false);
    }

    public static Bitmap circleCrop(Bitmap bitmap){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom,clipBottom;
        // For a tall or square bitmap the crop is the top square, not a centered one; example: 200
        // by 300 uses source (0,0,200,200).
        if(w <= h){
            left = 0;
            top = 0;
            right= w;

            clipBottom = right;
            bottom = clipBottom;
            dst_left = 0;
            dst_top = 0;
            dst_right =  clipBottom;
            dst_bottom = clipBottom;
        }else{
            // 宽大于高时，从中间截取正方形区域
            left = (w-h)>>1;
            top = 0;
            clipBottom = h;
            right= w - left;
            bottom = h;

            // The output side becomes the height, so w is the square side from here on in both
            // branches.
            w = h;

            dst_left = 0;
            dst_top = 0;
            dst_right = clipBottom;
            dst_bottom = clipBottom;
        }
        Bitmap output = Bitmap.createBitmap(w, w, Config.ARGB_8888);

        Rect src = new Rect((int)left,(int)top,(int)right,(int)bottom);
        Rect dst = new Rect((int)dst_left,(int)dst_top,(int)dst_right,(int)dst_bottom);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF424242);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        // Integer halving: a side of 201 gives radius 100.
        float radius = w>>1;

        canvas.drawCircle(radius, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
    /**
     * A null drawable, non-positive target sizes or a zero intrinsic size return the drawable
     * unchanged.
     */
    public static Drawable scaleDrawable(Drawable logoD, int newWidth, int newHeight,boolean avoidRGB565) {
        // Returning the input unchanged lets callers use the result either way.
        if(null==logoD || newWidth <= 0 || newHeight <= 0){
            return logoD;
        }
        int or_w = logoD.getIntrinsicWidth();
        int or_h = logoD.getIntrinsicHeight();
        if(or_h==0||or_w==0){
            return logoD;
        }

        Bitmap oldBmp = null;
        try{
            // originalWidth 0 makes drawToBitmap draw at intrinsic size without scaling.
            oldBmp = drawToBitmap(logoD, or_w, or_h, 1.0f, 1.0f, 0, avoidRGB565);
        }catch(OutOfMemoryError e){
            return logoD;
        }

        if(null==oldBmp ){
            return logoD;
        }

        Matrix matrix = new Matrix();

        // 计算缩放比例
        float scaleW =(float) newWidth / (float) or_w;
        float scaleH =(float) newHeight / (float) or_h;

        matrix.postScale(scaleW, scaleH); // 长和宽放大缩小的比例

        // Filtering on smooths the resize; with an identity matrix createBitmap may return the
        // source bitmap itself.
        Bitmap bitmap = Bitmap.createBitmap(oldBmp, 0, 0, or_w, or_h, matrix,true);

        BitmapDrawable bd = new BitmapDrawable(null,bitmap);
        if(bitmap != oldBmp){ //生成了新的bitmap时回收旧的
            oldBmp.recycle();
        }

        return bd;
    }

}
