/*
 * Each transformation draws the source through a BitmapShader onto a pooled ARGB_8888 bitmap, so
 * the outline drawn sets the shape and pixels outside it stay transparent. The two circle classes
 * share circle(), which first cuts the centred square; the corner classes keep the source size.
 * Each updateDiskCacheKey mixes the class name with every setting that changes the output, so
 * Glide caches different radii, borders or corners as separate entries.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformations used by GlideUtil: circle, circle with border, rounded corners (chosen
 * corners) and rounded corners with border.
 */
public class Glide4Transformation {

    private static Bitmap newBitmap(BitmapPool pool, int width, int height) {
        // setHasAlpha makes the area outside the drawn shape stay see-through when the result is
        // displayed.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        return result;
    }

    private static Paint shaderPaint(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels one to one from the canvas origin, which is why every
        // shape is drawn on a bitmap the size of its source.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        return paint;
    }

    /**
     * Crops the middle square to a circle, drawing a border of borderSize px around it when
     * borderSize is above 0.
     */
    private static Bitmap circle(BitmapPool pool, Bitmap toTransform, float borderSize, int borderColor) {
        // For a 200 x 100 source, size is 100, x is 50 and y is 0, so the middle 100 x 100 square
        // is kept.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        Bitmap result = newBitmap(pool, size, size);
        Canvas canvas = new Canvas(result);
        // The picture circle is shrunk by the whole border width, and the stroke is centred at r -
        // borderSize / 2. With r 50 and border 4, the picture reaches radius 46 and the stroke
        // covers 46 to 50, ending exactly at the edge.
        float r = size / 2f;
        canvas.drawCircle(r, r, r - borderSize, shaderPaint(squared));
        if (borderSize > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(borderSize);
            canvas.drawCircle(r, r, r - borderSize / 2f, border);
        }
        return result;
    }

    public static class CircleTransform extends BitmapTransformation {

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // A border size of 0 skips the stroke, so this is a plain circle crop.
            return circle(pool, toTransform, 0, 0);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(getClass().getName().getBytes());
        }
    }

    public static class CircleWithBorderTransform extends BitmapTransformation {
        private final float borderSize;
        private final int borderColor;

        /**
         * The context is not kept; the int border size is stored as a float for drawing.
         */
        public CircleWithBorderTransform(Context context, int borderSize, int borderColor) {
            this.borderSize = borderSize;
            this.borderColor = borderColor;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return circle(pool, toTransform, borderSize, borderColor);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Border size and colour are part of the key, so each combination is cached apart.
            messageDigest.update((getClass().getName() + borderSize + borderColor).getBytes());
        }
    }

    public static class RoundedCornersTransformation extends BitmapTransformation {
        private final float radius;
        /**
         * All four corners are rounded unless setNeedCorner changes them.
         */
        private boolean leftTop = true, rightTop = true, leftBottom = true, rightBottom = true;

        public RoundedCornersTransformation(Context context, int radius) {
            this.radius = radius;
        }

        /**
         * Which corners are rounded; the others stay square.
         */
        public void setNeedCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
            // Call this before handing the transformation to Glide; the flags are read at
            // transform time and also go into the cache key.
            this.leftTop = leftTop;
            this.rightTop = rightTop;
            this.leftBottom = leftBottom;
            this.rightBottom = rightBottom;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Bitmap result = newBitmap(pool, width, height);
            Canvas canvas = new Canvas(result);
            Paint paint = shaderPaint(toTransform);
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            // Square off the corners that are not wanted round.
            if (!leftTop) {
                // Squares off a corner by filling a radius-by-radius square with the same shader,
                // which paints the source's own pixels back into it. With a radius above half a
                // side these squares also cover the middle, which is drawn again with the same
                // pixels.
                canvas.drawRect(0, 0, radius, radius, paint);
            }
            if (!rightTop) {
                canvas.drawRect(width - radius, 0, width, radius, paint);
            }
            if (!leftBottom) {
                canvas.drawRect(0, height - radius, radius, height, paint);
            }
            if (!rightBottom) {
                canvas.drawRect(width - radius, height - radius, width, height, paint);
            }
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The four corner flags are in the key, so a differently cornered image is not served
            // from the cache.
            messageDigest.update((getClass().getName() + radius + leftTop + rightTop + leftBottom + rightBottom).getBytes());
        }
    }

    public static class RoundedCornersWithBorderTransform extends BitmapTransformation {
        private final float radius;
        private final float borderSize;
        private final int borderColor;

        public RoundedCornersWithBorderTransform(Context context, int radius, int borderSize, int borderColor) {
            this.radius = radius;
            this.borderSize = borderSize;
            this.borderColor = borderColor;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Bitmap result = newBitmap(pool, width, height);
            Canvas canvas = new Canvas(result);
            // Inset by half the border, so the stroke centred on this rect ends at the bitmap
            // edge: with border 4 on a 100-wide bitmap the rect runs 2 to 98 and the stroke 0 to
            // 100.
            RectF rect = new RectF(borderSize / 2f, borderSize / 2f, width - borderSize / 2f, height - borderSize / 2f);
            // The picture fills the inset rect first, and the border is stroked over it
            // afterwards, so the border covers the picture's outer edge.
            canvas.drawRoundRect(rect, radius, radius, shaderPaint(toTransform));
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(borderSize);
            canvas.drawRoundRect(rect, radius, radius, border);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update((getClass().getName() + radius + borderSize + borderColor).getBytes());
        }
    }
}
