/*
 * Shows a user card with name, avatar, mobile and PC VIP expiry, and points, with the VIP tier
 * marked by a logo image that is hidden for non-VIP users. setUserUnLogin fills placeholders and
 * sends name taps to login. setUserInfo sets name, avatar and points, clears the name-tap listener
 * and disables the points entry. It then calls refreshVipInfo, which sets the expiry texts, icons
 * and logo from Identify and AccountManager.
 */
package cn.valnetia.gamemaster.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import login.LoginPlatform;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.LoginLauncher;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityPointsHistory;
import cn.valnetia.gamemaster.ui.user.Identify;

import java.lang.ref.WeakReference;

/**
 * 用户名、头像、所属VIP的视图
 */

public class UserInfoViewNew extends LinearLayout {
    /**
     * Inflated in the constructor; later setVisibility calls on it act on the inflated prompt.
     */
    private final ViewStub loginStub;
    private final LinearLayout userTextLayout;
    private final TextView userNameText;
    private final TextView mobileExpireText;
    private final TextView pcExpireText;
    private final TextView scoreText;
    private final ImageView mobileExpireIcon;
    private final ImageView pcExpireIcon;
    private final ImageView scoreIcon;
    private final ImageView huaweiLoginIcon;
    /**
     * Shown only while the user is VIP; its image depends on isSuperVip.
     */
    private final ImageView vipTypeLogo;
    private final WeakReference<Context> contextRef;
    private View scoreView;

    public UserInfoViewNew(@NonNull final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<>(context);
        LayoutInflater.from(context).inflate(R.layout.layout_vip_login_new, this);

        loginStub = (ViewStub) this.findViewById(R.id.text_vip_login);
        // Inflated before the id lookups below, so views from the stub's layout can be found.
        loginStub.inflate();
        userTextLayout = (LinearLayout) this.findViewById(R.id.rl_text_user);
        userNameText = (TextView) findViewById(R.id.text_user);
        mobileExpireText = (TextView) findViewById(R.id.mobile_vip_expire_time_content);
        pcExpireText = (TextView) findViewById(R.id.pc_vip_expire_time_content);
        scoreText = (TextView) findViewById(R.id.text_score);
        mobileExpireIcon = (ImageView) findViewById(R.id.mobile_vip_expire_time_icon);
        pcExpireIcon = (ImageView) findViewById(R.id.pc_vip_expire_time_icon);
        scoreIcon = (ImageView) findViewById(R.id.view_score_icon);
        huaweiLoginIcon = (ImageView) findViewById(R.id.img_huawei_login);
        vipTypeLogo = (ImageView) this.findViewById(R.id.img_vip_type_logo);

        scoreView = this.findViewById(R.id.view_score);
        // Opens the points history without reporting an event. It fires only while scoreView is
        // enabled, and neither setUserUnLogin nor setUserInfo enables it.
        scoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.startActivity(context, ActivityPointsHistory.class);
            }
        });
    }

    /**
     * Resets the card to its logged-out look. A null activity leaves any earlier name-tap listener
     * in place.
     */
    public void setUserUnLogin(final Activity activity) {
        userNameText.setText(R.string.login_register);
        huaweiLoginIcon.setVisibility(GONE);
        loginStub.setVisibility(VISIBLE);
        ((ImageView) (findViewById(R.id.image_un_login))).setImageResource(R.drawable.user_card_unlogin_head);
        setTextOrDefault(mobileExpireText, null);
        setTextOrDefault(pcExpireText, null);
        setTextOrDefault(scoreText, null);
        scoreView.setEnabled(false);
        setVipTimeAndScoreIcon(false);
        setVipLogo(false);
        if (activity != null) {
            userTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginLauncher.startLogin(activity);
                    Statistic.reportEvent(activity.getApplicationContext(), Statistic.Event.PAGE_ACCOUNT_CLICK);
                }
            });
        }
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

    public void setUserInfo(LocalUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        // The Huawei badge is made visible only here; setUserUnLogin hides it.
        if(userInfo.getThirdPartCode() == LoginPlatform.HUAWEI){
            huaweiLoginIcon.setVisibility(VISIBLE);
        }
        loginStub.setVisibility(GONE);
        userNameText.setText(userInfo.getDisplayName());
        // For a logged-in user, the name is not tappable and the points entry stays disabled.
        userTextLayout.setOnClickListener(null);
        scoreView.setEnabled(false);

        ImageView userAvatar = (ImageView) (findViewById(R.id.image_un_login));
        Bitmap avatar = userInfo.getAvatar();
        if (avatar == null) {
            // Without a bitmap, the default head depends on Identify.isVip.
            if (Identify.isVip()) {
                userAvatar.setImageResource(R.drawable.user_card_vip_head);
            } else {
                userAvatar.setImageResource(R.drawable.user_card_login_head);
            }
        } else {
            userAvatar.setImageBitmap(avatar);
        }

        refreshVipInfo();

        setTextOrDefault(scoreText, String.format("%d", userInfo.getTotalPoints()));
    }

    public void refreshVipInfo() {
        // True only when logged in with mobile status VIP_EXPIRED. It is passed as isAlwaysVip,
        // which leaves that expiry text showing "--".
        boolean isMobileVip = AccountManager.isLoggedIn() && Identify.VIPStatus.VIP_EXPIRED.equals(Identify.getMobileVipStatus());
        boolean isSuperVip = isSuperVip();
        setExpireText(isMobileVip, mobileExpireText, Identify.getMobileVipExpireTime());
        setExpireText(isSuperVip, pcExpireText, Identify.getPcVipExpireTime());
        setVipLogo(Identify.isVip());
    }

    /**
     * With the flag set, or with no expireTime, the text becomes empty and is shown as "--".
     * Otherwise only the part before the first space is kept, so "A B" shows "A". A leading space
     * gives an empty first piece, which is also shown as "--".
     */
    private void setExpireText(boolean isAlwaysVip, @NonNull TextView expireText, @Nullable String expireTime) {
        String expireTimeDesc;
        if (isAlwaysVip || TextUtils.isEmpty(expireTime)) {
            expireTimeDesc = "";
        } else {
            expireTimeDesc = expireTime.split(" ")[0];
        }
        setTextOrDefault(expireText, expireTimeDesc);
    }

    /**
     * A null view is skipped; null or empty content shows "--".
     */
    private void setTextOrDefault(@Nullable TextView textView, @Nullable String content) {
        if (textView == null) {
            return;
        }
        final String text = TextUtils.isEmpty(content) ? "--" : content;
        textView.setText(text);
    }

    /**
     * Updates the icon set first. A VIP then gets user_card_svip_icon when isSuperVip is false and
     * user_card_vip_icon when true, and the logo is shown; a non-VIP has the logo hidden.
     */
    private void setVipLogo(boolean isVip) {
        int visibility = isVip ? View.VISIBLE : View.GONE;
        setVipTimeAndScoreIcon(isVip);
        if (visibility == View.VISIBLE) {
            if (!isSuperVip()) {
                vipTypeLogo.setImageDrawable(getResources().getDrawable(R.drawable.user_card_svip_icon));
            } else {
                vipTypeLogo.setImageDrawable(getResources().getDrawable(R.drawable.user_card_vip_icon));
            }
            vipTypeLogo.setVisibility(View.VISIBLE);
        } else {
            vipTypeLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputed from AccountManager and Identify on each call.
     */
    private boolean isSuperVip() {
        return AccountManager.isLoggedIn() && Identify.VIPStatus.VIP_EXPIRED.equals(Identify.getPcVipStatus());
    }

    /**
     * Changes only the points text; the points entry keeps its enabled state.
     */
    public void setScore(int score) {
        setTextOrDefault(scoreText, String.format("%d", score));
    }

}
