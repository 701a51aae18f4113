/*
 * Loads one native ad from the SDK and draws it as a banner inside the container that BaseAd
 * supplies, reporting load, show, click, failure and dismissal to the IAdListener. onInit builds
 * the AdSlot and a download listener. load and show then call loadBannerAd, whose callback keeps
 * the first returned ad and passes it to showBannerAd. showBannerAd inflates the native_ad layout,
 * replaces the container's children with it and binds the ad through setAdData. show reuses a kept
 * ad, while dislike and destroy clear it, so the next show requests a new one.
 */
package com.pelnefen.game.ad.toutiao;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.ad.toutiao.utils.TToast;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ToutiaoBannerAD extends BaseAd {
    private static final String TAG = ToutiaoBannerAD.class.getSimpleName();
    /**
     * The last ad that loaded; null means show must request a new one.
     */
    TTNativeAd mBannerAd;
    AdSlot mAdSlot;
    TTAppDownloadListener mDownloadListener;
    private Button mCreativeButton;
    private TTAdNative mTTAdNative;
    /**
     * Set on the first onDownloadActive call so the in-progress trace is logged once; nothing
     * shown here resets it.
     */
    private boolean mHasShowDownloadActive = false;

    public ToutiaoBannerAD(final Context context, ViewGroup container, final String posId,
                           final String ext, final int height, IAdListener adListener) {
        super(context, container, posId, ext, height, adListener);
    }

    @Override
    protected void onInit() {
        Log.d(TAG, "onInit....");
        try {
            // Any exception in this block is caught below, which leaves mTTAdNative or mAdSlot
            // null; loadBannerAd then fails inside its own try and reports nothing.
            mTTAdNative = ToutiaoADManager.getTTAdManager().createAdNative(mContext);
            DisplayMetrics manager = mContext.getResources().getDisplayMetrics();
            int height = DensityUtil.dip2px(mContext,50);
            double widthPixels = manager.widthPixels ;
            // dpi is the screen width divided by 640, so expressWidth comes out near 640. For
            // example, a 1080 px screen at density 3 has a 150 px height, giving dpi 1.6875, width
            // 640 and height (int)(150/1.6875) = 88.
            double dpi= widthPixels / 640.0;
            int expressWidth=(int) (widthPixels/dpi);
            int expressHeight=(int) (height/dpi);
            // Requests a single ad, with a 640x100 image size and the express size computed above.
            mAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setNativeAdType(1)
                    .setImageAcceptedSize(640, 100)
                    .setExpressViewAcceptedSize(expressWidth, expressHeight)
                    .build();

            // Every callback only writes a trace; setAdData attaches this listener just to
            // download-type ads.
            mDownloadListener = new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    LetoTrace.e("ExpressView", "点击开始下载");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!mHasShowDownloadActive) {
                        mHasShowDownloadActive = true;
                        LetoTrace.e("ExpressView", "下载中，点击暂停");
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LetoTrace.e("ExpressView", "下载暂停，点击继续");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LetoTrace.e("ExpressView", "下载失败，点击重新下载");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LetoTrace.e("ExpressView", "安装完成，点击图片打开");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LetoTrace.e("ExpressView", "点击安装");
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onInit end!");
    }

    public void loadBannerAd(){
        try{
            mTTAdNative.loadNativeAd(mAdSlot, new TTAdNative.NativeAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i(TAG, "bannerAd load error： code=" + code + "--------- message= " + message);
                    // Unlike the empty-result path below, an error also clears the container, so
                    // any banner already shown disappears.
                    mFailed = true;
                    mContainer.removeAllViews();
                    if(mAdListener != null){
                        mAdListener.onFailed(message);
                    }
                }

                @Override
                public void onNativeAdLoad(List<TTNativeAd> ttNativeAds) {
                    // An empty result marks the ad as failed and notifies the listener.
                    if (ttNativeAds == null || ttNativeAds.size() == 0) {
                        Log.i(TAG, "bannerAd load ad = 0");
                        mFailed = true;
                        if(mAdListener != null){
                            mAdListener.onFailed("bannerAd load ad = 0");
                        }
                        return;
                    }
                    Log.i(TAG, "bannerAd load ad size = " + ttNativeAds.size());
                    if(mAdListener != null){
                        // The listener hears onAdLoaded(1) before the ad is drawn, and only the
                        // first ad in the list is used.
                        mAdListener.onAdLoaded(1);
                    }
                    mBannerAd = ttNativeAds.get(0);

                    showBannerAd(mBannerAd);
                }
            });
        } catch (NoSuchMethodError e){
            e.printStackTrace();
        } catch (Exception e){

        }
    }

    public void showBannerAd(TTNativeAd bannerAd) {
        // The layout id is resolved by name at runtime; passing false for attachToRoot lets the
        // view be added explicitly once the container is cleared.
        View bannerContainer = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "R.layout.native_ad"), mContainer, false);
        if (bannerContainer == null) {
            return;
        }

        if (mCreativeButton != null) {
            mCreativeButton = null;
        }
        // Clearing first keeps exactly one banner in the container after repeated shows.
        mContainer.removeAllViews();
        mContainer.addView(bannerContainer);
        setAdData(bannerContainer, bannerAd);
    }

    @Override
    public void show() {
        try{
            // Without a kept ad, show starts an asynchronous load, and the load callback does the
            // drawing.
            if(mBannerAd == null){
                loadBannerAd();
                return;
            }
            showBannerAd(mBannerAd);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        try {
            loadBannerAd();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try{
            if(mContainer != null){
                mContainer.removeAllViews();
            }
            if (mCreativeButton != null) {
                mCreativeButton = null;
            }
            // With the ad cleared, the next show loads again.
            mBannerAd = null;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every view id is looked up by name, so a layout that lacks one of these ids yields null, and
     * the setText or setBackground calls that follow throw.
     */
    private void setAdData(View adView, final TTNativeAd ad) {
        //可以被点击的view, 也可以把convertView放进来意味item可被点击
        List<View> clickViews = new ArrayList<>();
        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViews = new ArrayList<>();

        TextView titleView = adView.findViewById(MResource.getIdByName(mContext, "R.id.tv_native_ad_title"));
        TextView descView = adView.findViewById(MResource.getIdByName(mContext, "R.id.tv_native_ad_desc"));
        ImageView dislikeView = adView.findViewById(MResource.getIdByName(mContext, "R.id.img_native_dislike"));
        ImageView adLogoView = adView.findViewById(MResource.getIdByName(mContext, "R.id.iv_ad_logo"));

        //设置广告信息
        titleView.setText(ad.getTitle());
        descView.setText(ad.getDescription());
        if (ad.getAdLogo() != null) {
            adLogoView.setImageBitmap(ad.getAdLogo());
        }
        TTImage icon = ad.getIcon();
        // The icon is fetched only when the SDK reports it as valid; otherwise the icon view keeps
        // whatever the layout gives it.
        if ((icon != null && icon.isValid())) {
            ImageView iconView = adView.findViewById(MResource.getIdByName(mContext, "R.id.iv_native_icon"));
            GlideUtil.load(mContext, icon.getImageUrl(), iconView);
        }

        mCreativeButton = adView.findViewById(MResource.getIdByName(mContext, "R.id.btn_native_creative"));
        ad.getAdLogo();
        // Gives the creative button a grey rounded background with a 4 dp radius and a size of
        // 72x36 dp.
        GradientDrawable btnDraw = new GradientDrawable();
        btnDraw.setCornerRadius(DensityUtil.dip2px(mContext, 4));
        btnDraw.setColor(Color.parseColor("#FFD1D1D1"));
        btnDraw.setSize(DensityUtil.dip2px(mContext, 72), DensityUtil.dip2px(mContext, 36));
        mCreativeButton.setBackground(btnDraw);

        //获取广告类型
        int interactionType = ad.getInteractionType();
        // Case 5 gives the button its phone-call label, and case 4 keeps the layout's label but
        // attaches mDownloadListener. Cases 2 and 3 label it for details, and any other type hides
        // it and shows a toast.
        switch (interactionType) {
            case 5:
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("立即拨打");
                break;
            case 4:
                mCreativeButton.setVisibility(View.VISIBLE);
                //注册下载监听器
                ad.setDownloadListener(mDownloadListener);
                break;
            case 2:
            case 3:
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("查看详情");
                break;
            default:
                mCreativeButton.setVisibility(View.GONE);
                TToast.show(mContext, "交互类型异常");
        }

        // The whole ad view is a click view and the button is a creative view; clicks on either
        // one end up as mAdListener.onClick.
        clickViews.add(adView);
        creativeViews.add(mCreativeButton);
        // Dismissing clears the container and the kept ad, so the next show loads a new ad.
        dislikeView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mContainer != null){
                    mContainer.removeAllViews();
                }
                mBannerAd = null;
                if(mAdListener != null){
                    mAdListener.onDismissed();
                }
            }
        });

        // The SDK reports impressions through onAdShow, which maps to onPresent.
        ad.registerViewForInteraction((ViewGroup) adView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if(mAdListener != null){
                    mAdListener.onClick();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if(mAdListener != null){
                    mAdListener.onClick();
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if(mAdListener != null){
                    mAdListener.onPresent();
                }
            }
        });

    }
}
