/*
 * Builds the Android view trees for native ads from the HMS ads SDK. Each builder follows the same
 * steps: it inflates a template layout, gives the NativeView its title, media, source and
 * call-to-action child views, and fills them from the ad. It then hides whatever the ad leaves
 * empty, and finally calls setNativeAd to register the ad with the view. createByCreativeType
 * reads the ad's creative type code and picks one of five builders. bindDeveloperInfo is a shared
 * helper that fills the developer section and wires its buttons; it runs only for ads whose
 * interaction type is 2.
 */
package cn.valnetia.gamemaster.ad.hw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.huawei.hms.ads.AppDownloadButton;
import com.huawei.hms.ads.AppDownloadButtonStyle;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import dalvolin.logging.SdkLog;

/**
 * 华为 原生广告View创建类
 */
public class NativeAdViews {

    /**
     * Passed as the first format argument to every SdkLog call in this class.
     */
    private static final String TAG = "ContosoAD";

    /**
     * Sets white text for both the normal and processing states, but a drawable background only
     * for the normal state, so the processing background stays as the SDK default.
     */
    private static class GreenDownloadButtonStyle extends AppDownloadButtonStyle {

        public GreenDownloadButtonStyle(Context context) {
            super(context);
            this.normalStyle.setTextColor(UiUtils.getColorById(R.color.white));
            this.normalStyle.setBackground(UiUtils.getDrawableById(context, R.drawable.shape_00d176_void_25));
            this.processingStyle.setTextColor(UiUtils.getColorById(R.color.white));
        }
    }

    /**
     * 创建包含下载按钮的广告View
     *
     * @param ad
     * @param context
     * @return 广告渲染后的View
     */
    public static View createAppDownloadView(NativeAd ad, Context context) {
        // The null parent means the template root gets no layout params here; they are applied
        // only once the caller adds the returned view to a container.
        View adView = LayoutInflater.from(context).inflate(R.layout.native_with_app_download_btn_template, null);
        NativeView nativeView = adView.findViewById(R.id.native_app_download_button_view);

        // The slots must be assigned before the getters below are used, because each getter
        // returns the view set here; the casts to TextView and Button rely on the template's
        // widget types.
        nativeView.setTitleView(adView.findViewById(R.id.ad_title));
        nativeView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        nativeView.setAdSourceView(adView.findViewById(R.id.ad_source));
        nativeView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) nativeView.getTitleView()).setText(ad.getTitle());
        nativeView.getMediaView().setMediaContent(ad.getMediaContent());
        if (ad.getAdSource() != null) {
            ((TextView) nativeView.getAdSourceView()).setText(ad.getAdSource());
        }
        // INVISIBLE rather than GONE keeps the source label's space, so the layout does not shift
        // when an ad has no source.
        nativeView.getAdSourceView().setVisibility(ad.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);
        // Only the text is set here; whether the call-to-action is visible is decided after
        // registration below, depending on the download button.
        if (ad.getCallToAction() != null) {
            ((Button) nativeView.getCallToActionView()).setText(ad.getCallToAction());
        }

        // The detail layout and the developer fields that bindDeveloperInfo looks up must exist in
        // this template, otherwise those lookups fail.
        LinearLayout appDetailLayout = adView.findViewById(R.id.ad_app_detail_layout);
        // 交互类型为 2 时才显示应用详情
        appDetailLayout.setVisibility(ad.getInteractionType() == 2 ? View.VISIBLE : View.GONE);
        if (ad.getInteractionType() == 2) {
            bindDeveloperInfo(context, adView, ad);
        }

        // Register the view.
        nativeView.setNativeAd(ad);
        // The download button is looked up and styled after setNativeAd, so register sees a view
        // that is already bound to the ad.
        AppDownloadButton appDownloadButton = nativeView.findViewById(R.id.app_download_btn);
        appDownloadButton.setAppDownloadButtonStyle(new GreenDownloadButtonStyle(context));
        // Exactly one of the two controls ends up visible: if register succeeds, the download
        // button shows and the call-to-action is hidden; if it fails, the reverse.
        if (nativeView.register(appDownloadButton)) {
            appDownloadButton.setVisibility(View.VISIBLE);
            // Update the status of the app download button.
            appDownloadButton.refreshAppStatus();
            // The ad call-to-action banner is invisible.
            nativeView.getCallToActionView().setVisibility(View.GONE);
        } else {
            appDownloadButton.setVisibility(View.GONE);
            nativeView.getCallToActionView().setVisibility(View.VISIBLE);
        }
        // Returns the NativeView found inside the template, not the inflated root.
        return nativeView;
    }

    /**
     * 根据广告类型，创建对应广告渲染后的View
     *
     * @param nativeAd
     * @param context
     * @return 广告渲染后的View，不支持的类型返回 null
     */
    public static View createByCreativeType(NativeAd nativeAd, Context context) {
        int createType = nativeAd.getCreativeType();
        // Logs the type code on every call, before any template is chosen.
        SdkLog.logError("[%s] - Native ad createType is:%s", TAG, createType);
        View view = null;
        // Each branch maps two codes to one template; any other code matches no branch and leaves
        // view null. For example, 106 picks the download template, while 5 falls through and
        // returns null.
        if (createType == 2 || createType == 102) {
            // 纯图片模板
            view = createImageOnlyView(nativeAd, context);
        } else if (createType == 3 || createType == 6) {
            // 中等尺寸模板（可含视频）
            view = createMediumView(nativeAd, context);
        } else if (createType == 103 || createType == 106) {
            // 带下载按钮的模板
            view = createAppDownloadView(nativeAd, context);
        } else if (createType == 7 || createType == 107) {
            // 小图模板
            view = createSmallImageView(nativeAd, context);
        } else if (createType == 8 || createType == 108) {
            // 三图模板
            view = createThreeImagesView(nativeAd, context);
        }
        // Callers must handle null for unsupported creative types.
        return view;
    }

    /**
     * 展示三图样式广告：3个图片广告
     *
     * @param ad
     * @param context
     * @return view 三图模板View
     */
    public static View createThreeImagesView(NativeAd ad, Context context) {
        View adView = LayoutInflater.from(context).inflate(R.layout.native_three_images_template, null);
        // This template has no media view, so the ad's media content is never set; the pictures
        // come from the image list below.
        NativeView nativeView = adView.findViewById(R.id.native_three_images);
        nativeView.setTitleView(adView.findViewById(R.id.ad_title));
        nativeView.setAdSourceView(adView.findViewById(R.id.ad_source));
        nativeView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ImageView view1 = adView.findViewById(R.id.image_view_1);
        ImageView view2 = adView.findViewById(R.id.image_view_2);
        ImageView view3 = adView.findViewById(R.id.image_view_3);
        ((TextView) nativeView.getTitleView()).setText(ad.getTitle());

        if (ad.getAdSource() != null) {
            ((TextView) nativeView.getAdSourceView()).setText(ad.getAdSource());
        }
        nativeView.getAdSourceView().setVisibility(ad.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);

        if (ad.getCallToAction() != null) {
            ((Button) nativeView.getCallToActionView()).setText(ad.getCallToAction());
        }
        // Unlike the download template, the call-to-action here is hidden (INVISIBLE) whenever the
        // ad gives no text for it.
        nativeView.getCallToActionView().setVisibility(ad.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE);

        // The images are filled only when the list holds at least three entries, and only the
        // first three are used. With two images, none are set and all three views keep their
        // layout defaults.
        if (ad.getImages() != null && ad.getImages().size() >= 3) {
            view1.setImageDrawable(ad.getImages().get(0).getDrawable());
            view2.setImageDrawable(ad.getImages().get(1).getDrawable());
            view3.setImageDrawable(ad.getImages().get(2).getDrawable());
        }

        // Same developer-detail rule as the download template: the section is shown and bound only
        // for interaction type 2.
        LinearLayout appDetailLayout = adView.findViewById(R.id.ad_app_detail_layout);
        // 交互类型为 2 时才显示应用详情
        appDetailLayout.setVisibility(ad.getInteractionType() == 2 ? View.VISIBLE : View.GONE);
        if (ad.getInteractionType() == 2) {
            bindDeveloperInfo(context, adView, ad);
        }

        // Register the view.
        nativeView.setNativeAd(ad);

        return nativeView;
    }

    /**
     * 展示小图样式广告
     *
     * @param ad
     * @param context
     * @return view 小图模板View
     */
    public static View createSmallImageView(NativeAd ad, Context context) {
        View adView = LayoutInflater.from(context).inflate(R.layout.native_small_image_template, null);
        // Built like the download template, but it has no download button, so the call-to-action
        // visibility depends only on whether its text is null.
        NativeView nativeView = adView.findViewById(R.id.native_small_view);
        nativeView.setTitleView(adView.findViewById(R.id.ad_title));
        nativeView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        nativeView.setAdSourceView(adView.findViewById(R.id.ad_source));
        nativeView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) nativeView.getTitleView()).setText(ad.getTitle());
        nativeView.getMediaView().setMediaContent(ad.getMediaContent());
        if (ad.getAdSource() != null) {
            ((TextView) nativeView.getAdSourceView()).setText(ad.getAdSource());
        }
        nativeView.getAdSourceView().setVisibility(ad.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);
        if (ad.getCallToAction() != null) {
            ((Button) nativeView.getCallToActionView()).setText(ad.getCallToAction());
        }
        nativeView.getCallToActionView().setVisibility(ad.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE);

        LinearLayout appDetailLayout = adView.findViewById(R.id.ad_app_detail_layout);
        // 交互类型为 2 时才显示应用详情
        appDetailLayout.setVisibility(ad.getInteractionType() == 2 ? View.VISIBLE : View.GONE);

        if (ad.getInteractionType() == 2) {
            bindDeveloperInfo(context, adView, ad);
        }

        // Register the view.
        nativeView.setNativeAd(ad);

        return nativeView;
    }


    /**
     * The image-only template binds just the media and the call-to-action; it sets no title,
     * source or developer details, whatever the interaction type.
     */
    public static View createImageOnlyView(NativeAd ad, Context context) {
        View adView = LayoutInflater.from(context).inflate(R.layout.native_image_only_template, null);
        NativeView nativeView = adView.findViewById(R.id.native_image_only_view);
        nativeView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        nativeView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        nativeView.getMediaView().setMediaContent(ad.getMediaContent());
        if (ad.getCallToAction() != null) {
            ((Button) nativeView.getCallToActionView()).setText(ad.getCallToAction());
        }
        nativeView.getCallToActionView().setVisibility(ad.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE);
        // Register the view.
        nativeView.setNativeAd(ad);
        return nativeView;
    }

    /**
     * 展示中等尺寸样式广告（可含视频）
     *
     * @param ad
     * @param context
     * @return view 中等尺寸模板View
     */
    public static View createMediumView(NativeAd ad, Context context) {
        // Same binding as the small-image builder, with an extra step that attaches a video
        // lifecycle listener.
        View adView = LayoutInflater.from(context).inflate(R.layout.native_common_medium_template, null);
        NativeView nativeView = adView.findViewById(R.id.native_medium_view);
        nativeView.setTitleView(adView.findViewById(R.id.ad_title));
        nativeView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        nativeView.setAdSourceView(adView.findViewById(R.id.ad_source));
        nativeView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) nativeView.getTitleView()).setText(ad.getTitle());
        nativeView.getMediaView().setMediaContent(ad.getMediaContent());
        if (ad.getAdSource() != null) {
            ((TextView) nativeView.getAdSourceView()).setText(ad.getAdSource());
        }
        nativeView.getAdSourceView().setVisibility(ad.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);
        if (ad.getCallToAction() != null) {
            ((Button) nativeView.getCallToActionView()).setText(ad.getCallToAction());
        }
        nativeView.getCallToActionView().setVisibility(ad.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE);

        // Obtain a video controller.
        VideoOperator video = ad.getVideoOperator();
        // The listener is attached only when the ad reports a video; its three callbacks only
        // write log lines and do not change the view.
        if (video.hasVideo()) {
            // Add a video lifecycle event callback.
            video.setVideoLifecycleListener(new VideoOperator.VideoLifecycleListener() {

                @Override
                public void onVideoEnd() {
                    SdkLog.logError("[%s] - NativeAd video play end.", TAG);
                }

                @Override
                public void onVideoPlay() {
                    SdkLog.logError("[%s] - NativeAd video playing.", TAG);
                }

                @Override
                public void onVideoStart() {
                    SdkLog.logError("[%s] - NativeAd video play start.", TAG);
                }
            });
        }
        // Register the view.
        nativeView.setNativeAd(ad);
        return nativeView;
    }

    /**
     * 绑定原生广告中包含的“应用开发者”相关内容，同时添加开发者信息中“应用隐私”、“应用权限”、“应用详情”三个按钮的点击事件
     *
     * @param context
     * @param adView  根布局 View
     * @param ad      广告源数据
     */
    private static void bindDeveloperInfo(final Context context, View adView, final NativeAd ad) {
        // Both TextViews come from the shared developer section, so every template that reaches
        // this method must include these ids.
        TextView appDeveloper = (TextView) adView.findViewById(R.id.ad_app_developer);
        TextView appVersion = (TextView) adView.findViewById(R.id.ad_app_version);
        appDeveloper.setText(ad.getAppInfo().getDeveloperName());
        // The version line is the localized label, a colon, then the version name; for example, a
        // label L with version 1.2 gives "L:1.2".
        appVersion.setText(context.getResources().getString(R.string.hw_ad_app_version)
                + ":" + ad.getAppInfo().getVersionName());
        TextView applicationPrivacy = (TextView) adView.findViewById(R.id.ad_privacy);
        TextView applicationPermission = (TextView) adView.findViewById(R.id.ad_permission);
        TextView applicationDetail = (TextView) adView.findViewById(R.id.ad_detail);

        // Each listener captures the final context and ad, so a click opens the page for this ad's
        // app and the view keeps those references as long as the listener lives.
        applicationPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.getAppInfo().showPermissionPage(context);
            }
        });
        applicationPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.getAppInfo().showPrivacyPolicy(context);
            }
        });
        applicationDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.showAppDetailPage(context);
            }
        });
    }
}
