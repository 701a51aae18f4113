/*
 * Shows the user card: name, avatar, mobile and PC VIP expiry, and points, inside a container
 * sized to the screen width at a fixed aspect ratio. setUserUnLogin fills placeholders and sends
 * name taps to login. setUserInfo sets name, avatar and points, then calls refreshVipInfo, which
 * reads Identify and AccountManager to set the expiry texts, the icon set and the card background.
 * The styled attribute show_vip_center_btn decides whether the VIP centre button appears. After
 * login it also decides whether name taps open settings and whether the points entry is enabled.
 */
package cn.valnetia.gamemaster.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisario.viewcommon.utils.DisplayUtil;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import login.LoginPlatform;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.LoginLauncher;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityPointsHistory;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户名、头像、所属VIP的视图
 */

public class UserInfoView extends LinearLayout {
    /**
     * Inflated once in the constructor. After that, ViewStub.setVisibility acts on the inflated
     * view, which is how the login prompt is shown or hidden.
     */
    private final ViewStub loginStub;
    private final RelativeLayout userTextLayout;
    private final TextView userNameText;
    private final TextView mobileExpireText;
    private final TextView pcExpireText;
    private final TextView scoreText;
    private final ImageView mobileExpireIcon;
    private final ImageView pcExpireIcon;
    private final ImageView scoreIcon;
    private final ImageView huaweiLoginIcon;
    /**
     * Read once from show_vip_center_btn, default false. setUserInfo uses it to choose the
     * logged-in click behaviour.
     */
    private final boolean userCenterEnabled;
    private final View vipContainer;
    /**
     * Held weakly; setUserInfo attaches the settings click only if the context is still reachable.
     */
    private final WeakReference<Context> contextRef;
    private View scoreView;

    public UserInfoView(@NonNull final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<>(context);
        LayoutInflater.from(context).inflate(R.layout.layout_vip_login, this);

        // Must be recycled after the last attribute read, which happens further down.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserInfoView);

        vipContainer = this.findViewById(R.id.relative_layout_vip);
        loginStub = (ViewStub) this.findViewById(R.id.text_vip_login);
        // Inflated before the id lookups below, so views from the stub's layout can be found.
        loginStub.inflate();
        userTextLayout = (RelativeLayout) this.findViewById(R.id.rl_text_user);
        userNameText = (TextView) findViewById(R.id.text_user);
        mobileExpireText = (TextView) findViewById(R.id.mobile_vip_expire_time_content);
        pcExpireText = (TextView) findViewById(R.id.pc_vip_expire_time_content);
        scoreText = (TextView) findViewById(R.id.text_score);
        mobileExpireIcon = (ImageView) findViewById(R.id.mobile_vip_expire_time_icon);
        pcExpireIcon = (ImageView) findViewById(R.id.pc_vip_expire_time_icon);
        scoreIcon = (ImageView) findViewById(R.id.view_score_icon);
        huaweiLoginIcon = (ImageView) findViewById(R.id.img_huawei_login);

        scoreView = this.findViewById(R.id.view_score);
        scoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the points text exactly as shown, which is "--" while no points are set.
                Map<String, String> map = new HashMap<>(1);
                map.put("points", scoreText.getText().toString());
                Statistic.reportEvent(context, Statistic.Event.PAGE_USERCENTER_VIPCARD_CLICK_POINTS, map);
                UiUtils.startActivity(context, ActivityPointsHistory.class);
            }
        });
        View userCenterView = this.findViewById(R.id.button_user_vip_center);
        userCenterEnabled = ta.getBoolean(R.styleable.UserInfoView_show_vip_center_btn, false);
        // When the attribute is false, the button keeps whatever visibility the layout gives it
        // and has no click handler.
        if (userCenterEnabled) {
            userCenterView.setVisibility(View.VISIBLE);
            userCenterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityVip.startFromSource(context, "user center");
                    Statistic.reportEvent(context, Statistic.Event.PAGE_VIPCENTER_IN_CLICK);
                    Statistic.reportEvent(context, Statistic.Event.PAGE_VIPCENTER_IN, "user center");
                }
            });
        }
        ta.recycle();

        setImageViewBackground(context);
    }

    private void setImageViewBackground(Context context) {
        ViewGroup.LayoutParams lp = vipContainer.getLayoutParams();
        // Width is screen width minus 6 dp on each side. If 6 dp converts to 18 px on a 1080 px
        // screen, the width is 1080 - 36 = 1044 px and the height is 1044 x 0.55952381, truncated
        // to 584 px.
        lp.width = UiUtils.getScreenWidth(context) - DisplayUtil.dpToPx(context, 6.0F) * 2;
        // 高宽比为 0.55952381
        lp.height = (int) (lp.width * 0.55952381);
        vipContainer.setLayoutParams(lp);
    }

    /**
     * Resets every field to its logged-out look. A null activity leaves whatever name-tap listener
     * was set before.
     */
    public void setUserUnLogin(final Activity activity) {
        userNameText.setText(R.string.login_register);
        huaweiLoginIcon.setVisibility(GONE);
        loginStub.setVisibility(VISIBLE);
        ((ImageView) (findViewById(R.id.image_un_login))).setImageResource(R.drawable.user_card_unlogin_head);
        setTextOrDefault(mobileExpireText, null);
        setTextOrDefault(pcExpireText, null);
        setTextOrDefault(scoreText, null);
        // The points entry is disabled, so its click and the points report do not fire while
        // logged out.
        scoreView.setEnabled(false);
        setVipTimeAndScoreIcon(false);
        setVipLogo(false);
        if (activity != null) {
            userTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoginClick(activity);
                }
            });
        }
    }

    private void onLoginClick(@NonNull Activity activity) {
        Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.PAGE_ACCOUNT_CLICK);
        LoginLauncher.startLogin(activity);
    }

    private void setVipTimeAndScoreIcon(boolean isVip) {
        if (isVip) {
            mobileExpireIcon.setImageResource(R.drawable.user_card_vip_phone_icon);
            pcExpireIcon.setImageResource(R.drawable.user_card_vip_pc_icon);
            scoreIcon.setImageResource(R.drawable.user_card_vip_integral_icon);
        } else {
            mobileExpireIcon.setImageResource(R.drawable.user_card_common_phone_icon);
            pcExpireIcon.setImageResource(R.drawable.user_card_common_pc_icon);
            scoreIcon.setImageResource(R.drawable.user_card_common_integral_icon);
        }
    }

    /**
     * A null userInfo returns with nothing changed. The Huawei badge is only made visible here,
     * and setUserUnLogin is what hides it.
     */
    public void setUserInfo(LocalUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if(userInfo.getThirdPartCode() == LoginPlatform.HUAWEI){
            huaweiLoginIcon.setVisibility(VISIBLE);
        }
        loginStub.setVisibility(GONE);
        userNameText.setText(userInfo.getDisplayName());
        // If the context has been collected, the previous name-tap listener stays in place while
        // points are still enabled.
        if (userCenterEnabled) {
            final Context context = contextRef.get();
            if (context != null) {
                userTextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtils.startActivity(context, ActivityUserSetting.class);
                        Statistic.reportEvent(context, Statistic.Event.PAGE_ACCOUNT_CLICK);
                    }
                });
            }
            scoreView.setEnabled(true);
        } else {
            userTextLayout.setOnClickListener(null);
            scoreView.setEnabled(false);
        }

        ImageView userAvatar = (ImageView) (findViewById(R.id.image_un_login));
        Bitmap avatar = userInfo.getAvatar();
        // Without a bitmap, the default head depends on Identify.isVip, read before refreshVipInfo
        // runs.
        if (avatar == null) {
            if (Identify.isVip()) {
                userAvatar.setImageResource(R.drawable.user_card_vip_head);
            } else {
                userAvatar.setImageResource(R.drawable.user_card_login_head);
            }
        } else {
            userAvatar.setImageBitmap(avatar);
        }

        refreshVipInfo();

        // String.format uses the default locale, so the digits follow it.
        setTextOrDefault(scoreText, String.format("%d", userInfo.getTotalPoints()));
    }

    public void refreshVipInfo() {
        // True only for a logged-in account whose mobile status equals VIP_EXPIRED. It is passed
        // as isAlwaysVip, so that case shows the permanent-member label instead of a time.
        boolean isMobileVip = AccountManager.isLoggedIn() && Identify.VIPStatus.VIP_EXPIRED.equals(Identify.getMobileVipStatus());
        boolean isSuperVip = isSuperVip();
        setExpireText(isMobileVip, mobileExpireText, Identify.getMobileVipExpireTime());
        setExpireText(isSuperVip, pcExpireText, Identify.getPcVipExpireTime());
        setVipLogo(Identify.isVip());
    }

    /**
     * With the flag set, or with no expireTime, the text is the permanent-member label. Otherwise
     * only the part before the first occurrence of that label is kept, and a value without it is
     * kept whole.
     */
    private void setExpireText(boolean isAlwaysVip, @NonNull TextView expireText, @Nullable String expireTime) {
        String expireTimeDesc;
        if (isAlwaysVip || TextUtils.isEmpty(expireTime)) {
            expireTimeDesc = "永久会员";
        } else {
            expireTimeDesc = expireTime.split("永久会员")[0];
        }
        setTextOrDefault(expireText, expireTimeDesc);
    }

    /**
     * A null view is skipped. Null or empty content shows "--", so every cleared field reads the
     * same.
     */
    private void setTextOrDefault(@Nullable TextView textView, @Nullable String content) {
        if (textView == null) {
            return;
        }
        final String text = TextUtils.isEmpty(content) ? "--" : content;
        textView.setText(text);
    }

    /**
     * A VIP gets the VIP icon set and a background chosen by isSuperVip: user_card_svip_bg when it
     * is false, user_card_vip_bg when true. A non-VIP gets the common icons and background.
     */
    private void setVipLogo(boolean isVip) {
        int visibility = isVip ? View.VISIBLE : View.GONE;
        setVipTimeAndScoreIcon(isVip);
        if (visibility == View.VISIBLE) {
            if (!isSuperVip()) {
                vipContainer.setBackgroundResource(R.drawable.user_card_svip_bg);
            } else {
                vipContainer.setBackgroundResource(R.drawable.user_card_vip_bg);
            }
        } else {
            vipContainer.setBackgroundResource(R.drawable.user_card_common_bg);

        }
    }

    /**
     * Recomputed on each call from AccountManager and Identify, so it reflects state at the time
     * of the refresh.
     */
    private boolean isSuperVip() {
        return AccountManager.isLoggedIn() && Identify.VIPStatus.VIP_EXPIRED.equals(Identify.getPcVipStatus());
    }

    /**
     * Changes only the points text, not whether the points entry is enabled.
     */
    public void setScore(int score) {
        setTextOrDefault(scoreText, String.format("%d", score));
    }
}
