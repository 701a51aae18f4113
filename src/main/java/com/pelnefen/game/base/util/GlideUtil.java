package com.pelnefen.game.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnefen.game.base.listener.IGlideLoadListener;
import com.pelnefen.game.base.util.Glide4Transformation.CircleTransform;
import com.pelnefen.game.base.util.Glide4Transformation.CircleWithBorderTransform;
import com.pelnefen.game.base.util.Glide4Transformation.RoundedCornersTransformation;
import com.pelnefen.game.base.util.Glide4Transformation.RoundedCornersWithBorderTransform;

import java.io.File;

/**
 * Kept out of code shrinking. Every loader starts from Glide.with(ctx), so the request follows
 * that context's lifecycle, and passing an Activity that is already destroyed makes Glide.with
 * throw.
 */
@Keep
public class GlideUtil {

    public static String version = "4.9.0";

    /**
     * 加载图片
     * @param ctx 当前context
     * @param url 图片url
     */
    public static void load(Context ctx, String url) {
        Glide.with(ctx).load(url).preload();
    }


    /**
     * 加载图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     */
    public static void load(Context ctx, String url, ImageView target) {
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(ctx).load(url).apply(requestOptions).into(target);
    }

    /**
     * 加载图片
     * @param ctx 当前context
     * @param resourceId 图片resourceId
     * @param target ImageView
     */
    public static void load(Context ctx, int resourceId, ImageView target) {
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(ctx).load(resourceId).apply(requestOptions).into(target);
    }

    /**
     * 加载图片
     * @param ctx 当前context
     * @param url 图片url
     * @param defaultResource 默认图片资源
     * @param target ImageView
     */
    public static void load(Context ctx, String url, ImageView target, int defaultResource) {
        RequestOptions requestOptions =
                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResource);
        Glide.with(ctx).load(url).apply(requestOptions).into(target);
    }

    /**
     * 加载图片
     * @param ctx 当前context
     * @param url 图片url
     * @param requestOptions Option
     * @param target ImageView
     */
    public static void load(Context ctx, String url, RequestOptions requestOptions, ImageView target) {
        Glide.with(ctx).load(url).apply(requestOptions).into(target);
    }

    /**
     * 加载圆角图片
     * @param ctx 当前context
     * @param resId  图片resourceId
     * @param target ImageView
     * @param radius 角度
     */
    public static void loadRoundedCorner(Context ctx, int resId, ImageView target, int radius) {
        // radius is in dp and is converted with dip2px before the transformation is built.
        RequestOptions requestOptions =
                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(ctx).load(resId)
                .apply(requestOptions).transform(new Transformation[]{new CenterCrop(), new RoundedCorners(dip2px(ctx,radius))})
                .into(target);
    }

    /**
     * 加载圆角图片
     * @param ctx 当前context
     * @param resId 图片resourceId
     * @param target ImageView
     * @param radius 角度
     * @param needLeftTop 是否需要左上角是圆角
     * @param needRightTop  是否需要右上角是圆角
     * @param needLeftBottom  是否需要左下角是圆角
     * @param needRightBottom  是否需要右下角是圆角
     */
    public static void loadRoundedCorner(Context ctx, int resId, ImageView target, int radius, boolean needLeftTop, boolean needRightTop, boolean needLeftBottom, boolean needRightBottom) {
        // radius is converted from dp. The four flags are handed to the transformation in
        // left-top, right-top, left-bottom, right-bottom order.
        RoundedCornersTransformation mRoundedCornersTransformation = new RoundedCornersTransformation(ctx, dip2px(ctx, radius));
        mRoundedCornersTransformation.setNeedCorner(needLeftTop, needRightTop, needLeftBottom, needRightBottom);
        // No disk cache strategy is set on this path, unlike the plain load overloads, so Glide's
        // default applies.
        RequestOptions requestOptions =
                new RequestOptions().transform(mRoundedCornersTransformation);
        Glide.with(ctx).load(resId).apply(requestOptions).into(target);
    }

    /**
     * 加载圆角图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     * @param radius 角度
     * @param needLeftTop 是否需要左上角是圆角
     * @param needRightTop  是否需要右上角是圆角
     * @param needLeftBottom  是否需要左下角是圆角
     * @param needRightBottom  是否需要右下角是圆角
     */
    public static void loadRoundedCorner(Context ctx, String url, ImageView target, int radius, boolean needLeftTop, boolean needRightTop, boolean needLeftBottom, boolean needRightBottom) {
        RoundedCornersTransformation mRoundedCornersTransformation = new RoundedCornersTransformation(ctx, dip2px(ctx, radius));
        mRoundedCornersTransformation.setNeedCorner(needLeftTop, needRightTop, needLeftBottom, needRightBottom);
        RequestOptions requestOptions =
                new RequestOptions().transform(mRoundedCornersTransformation);
        Glide.with(ctx).load(url).apply(requestOptions).into(target);
    }

    /**
     * 加载圆角图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     * @param radius 角度
     * @param defaultResource 默认图片资源
     * @param needLeftTop 是否需要左上角是圆角
     * @param needRightTop  是否需要右上角是圆角
     * @param needLeftBottom  是否需要左下角是圆角
     * @param needRightBottom  是否需要右下角是圆角
     */
    public static void loadRoundedCorner(Context ctx, String url, ImageView target, int radius, int defaultResource, boolean needLeftTop, boolean needRightTop, boolean needLeftBottom, boolean needRightBottom) {
        RoundedCornersTransformation mRoundedCornersTransformation = new RoundedCornersTransformation(ctx, dip2px(ctx, radius));
        mRoundedCornersTransformation.setNeedCorner(needLeftTop, needRightTop, needLeftBottom, needRightBottom);
        RequestOptions requestOptions =
                new RequestOptions().transform(mRoundedCornersTransformation).placeholder(defaultResource);
        Glide.with(ctx).load(url).apply(requestOptions).into(target);
    }


    /**
     * 加载圆角图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     * @param radius 角度
     * @param defaultResource 默认图片资源
     * @param overrideWidth 压缩宽度
     * @param overrideHeight 压缩高度
     * @param needLeftTop 是否需要左上角是圆角
     * @param needRightTop  是否需要右上角是圆角
     * @param needLeftBottom  是否需要左下角是圆角
     * @param needRightBottom  是否需要右下角是圆角
     */
    public static void loadRoundedCorner(Context ctx, String url, ImageView target, int radius, int defaultResource, int overrideWidth, int overrideHeight, boolean needLeftTop, boolean needRightTop, boolean needLeftBottom, boolean needRightBottom) {
        RoundedCornersTransformation mRoundedCornersTransformation = new RoundedCornersTransformation(ctx, dip2px(ctx, radius));
        mRoundedCornersTransformation.setNeedCorner(needLeftTop, needRightTop, needLeftBottom, needRightBottom);
        RequestOptions requestOptions =
                new RequestOptions().transform(mRoundedCornersTransformation).placeholder(defaultResource);
        // The returned options are not used. The size limit takes effect only because a
        // RequestOptions made with new changes in place.
        requestOptions.override(overrideWidth, overrideHeight);
        Glide.with(ctx).load(url).apply(requestOptions).into(target);
    }

    /**
     * 加载圆角图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     * @param radius 角度
     */
    public static void loadRoundedCorner(Context ctx, String url, ImageView target, int radius) {
        RequestOptions requestOptions =
                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(ctx).load(url).apply(requestOptions).transform(new Transformation[]{new CenterCrop(), new RoundedCorners(dip2px(ctx, radius))})
                .into(target);
    }

    /**
     * 加载圆角图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     * @param radius 角度
     * @param defaultResource 默认图片资源
     */
    public static void loadRoundedCorner(Context ctx, String url, ImageView target, int radius, int defaultResource) {
        RequestOptions requestOptions =
                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(ctx).load(url).apply(requestOptions).placeholder(defaultResource)
                .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(dip2px(ctx, radius))})
                .into(target);
    }

    /**
     * 加载圆形图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     */
    public static void loadCircle(Context ctx, String url, ImageView target) {
        CircleTransform mCircleTransform = new CircleTransform();
        Glide.with(ctx).load(url).transform(mCircleTransform)
                .into(target);
    }

    /**
     * 加载带边框的圆形图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     * @param borderSize 边框宽度
     * @param borderColor 边框颜色
     */
    public static void loadCircleWithBorder(Context ctx, String url, ImageView target, int borderSize, int borderColor) {
        // borderSize is passed as given, not through dip2px, unlike the dp conversion in
        // loadRoundedCornerWithBorder.
        Glide.with(ctx).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new Transformation[]{new CenterCrop(), new CircleWithBorderTransform(ctx,borderSize, borderColor)}))
                .into(target);
    }


    /**
     * 加载带边框的圆角图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     * @param radius 角度
     * @param borderSize 边框宽度
     * @param borderColor 边框颜色
     */
    public static void loadRoundedCornerWithBorder(Context ctx, String url, ImageView target, int radius, int borderSize, int borderColor) {
        // Radius and border width are both in dp and converted to pixels; borderColor is passed on
        // unchanged as a color int.
        RoundedCornersWithBorderTransform mRoundedCornersWithBorderTransform = new RoundedCornersWithBorderTransform(ctx, dip2px(ctx, radius),dip2px(ctx, borderSize), borderColor);
        RequestOptions requestOptions =
                new RequestOptions().transform(mRoundedCornersWithBorderTransform);
        Glide.with(ctx).load(url).apply(requestOptions).into(target);
    }

    /**
     * 加载图片
     * @param ctx 当前context
     * @param url 图片url
     * @param imageListener IGlideLoadListener
     */
    public static void loadImageResource(Context ctx, String url, final IGlideLoadListener imageListener) {
        // A SimpleTarget built without a size loads the image at its original size. The resource
        // is cast to Drawable, which matches what load(url) produces by default. With a null
        // listener, the loaded image is dropped.
        Glide.with(ctx).load(url).into(new SimpleTarget() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                dispatchDrawable((Drawable) resource, transition);
            }

            // Narrows the untyped callback result to a Drawable before handing it to the listener.
            public void dispatchDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (imageListener != null) {
                    imageListener.onResourceReady(resource);
                }
            }
        });
    }

    /**
     * 加载图片
     * @param ctx 当前context
     * @param file 图片File
     * @param target ImageView
     * @param overrideWidth 压缩宽度
     * @param overrideHeight 压缩高度
     */
    public static void loadPhotoPicker(Context ctx, File file, ImageView target, int overrideWidth, int overrideHeight, int placeholderResId, int errorResId, float sizeMultiplier) {
        // Each call changes this fresh RequestOptions in place, so their return values can be
        // ignored. The three loadPhotoPicker overloads differ only in the source: File, url string
        // or Uri.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.dontAnimate();
        // Example: 200 by 200 decodes no larger than 200 x 200 pixels.
        requestOptions.override(overrideWidth, overrideHeight); // 压缩分辨率
        requestOptions.placeholder(placeholderResId);
        requestOptions.error(errorResId);
        Glide.with(ctx)
                .load(file)
                .apply(requestOptions)
                .thumbnail(sizeMultiplier).into(target);
    }

    /**
     * 加载图片
     * @param ctx 当前context
     * @param url 图片url
     * @param target ImageView
     * @param overrideWidth 压缩宽度
     * @param overrideHeight 压缩高度
     */
    public static void loadPhotoPicker(Context ctx, String url, ImageView target, int overrideWidth, int overrideHeight, int placeholderResId, int errorResId, float sizeMultiplier) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.dontAnimate();
        requestOptions.override(overrideWidth, overrideHeight); // 压缩分辨率
        requestOptions.placeholder(placeholderResId);
        requestOptions.error(errorResId);
        Glide.with(ctx)
                .load(url)
                .apply(requestOptions)
                .thumbnail(sizeMultiplier).into(target);
    }

    /**
     * 加载图片
     * @param ctx 当前context
     * @param uri 图片uri
     * @param target ImageView
     * @param overrideWidth 压缩宽度
     * @param overrideHeight 压缩高度
     */
    public static void loadPhotoPicker(Context ctx, Uri uri, ImageView target, int overrideWidth, int overrideHeight, int placeholderResId, int errorResId, float sizeMultiplier) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.dontAnimate();
        requestOptions.override(overrideWidth, overrideHeight); // 压缩分辨率
        requestOptions.placeholder(placeholderResId);
        requestOptions.error(errorResId);
        Glide.with(ctx)
                .load(uri)
                .apply(requestOptions)
                .thumbnail(sizeMultiplier).into(target);
    }


    /**
     * 暂停加载服务
     * @param ctx 当前context
     */
    public static void pauseRequests(Context ctx) {
        // Glide.with returns the same request manager for the same context, so pause and resume
        // must be given the same context to pair up.
        Glide.with(ctx).pauseRequests();
    }


    /**
     * 恢复加载服务
     * @param ctx 当前context
     */
    public static void resumeRequests(Context ctx) {
        Glide.with(ctx).resumeRequests();
    }

    /**
     * 清理内存缓存
     * @param ctx 当前context
     */
    public static void clearMemory(Context ctx) {
        Glide.get(ctx).clearMemory();
    }

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel. Example: 10 dp at
     * density 2.75 is 27.5, plus 0.5 gives 28.0, which truncates to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
