/*
 * Inflates the header used on the "mine" and VIP pages: avatar, name, trial hint, VIP badge,
 * growth row and VIP card. Callers push state through showLoggedOutState or setUserInfo, or
 * through the FragmentVip callbacks that wrap them. Those methods pick the avatar source, the
 * click target of the login area and, via setVipUI, the badge and card. updateVipCard gives a
 * single hint to a plain TextView or hands several to the TextSwitcherView. That switcher rotates
 * only between updateHintVisibility(true) and updateHintVisibility(false), which FragmentMine
 * triggers through setUserVisibleHint.
 */
package cn.valnetia.gamemaster.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityUserCenter;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;
import cn.valnetia.gamemaster.ui.tabmine.FragmentMine;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityGrowthCenter;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.usergrowth.GrowthConfig;

import accel.AccelManager;

import com.bumptech.glide.Glide;
import com.dalvolin.common.utils.RegionUtils;

import java.util.HashMap;
import java.util.Map;

import login.LoginPlatform;

public class UserInfoVipView extends ConstraintLayout implements FragmentMine.VisibilityListener, FragmentVip.VipInfoCallback {

    private final ImageView avatarView;
    private final TextView nameView;
    private final ImageView newComerGiftView;
    private final TextView freeHintView;
    private final ConstraintLayout loginClickArea;
    private final ImageView vipLogoView;
    private final ImageView huaweiLoginView;
    // 成长中心
    private final View growthContainer;
    private final ImageView growthLevelIcon;
    private final TextView growthDescView;
    // VIP卡片
    private final RoundImageView vipCardView;
    private final ImageView vipHeaderIcon;
    private final TextView vipCenterButton;
    private final TextView vipExpireView;
    private final TextSwitcherView vipHintSwitcher;

    /**
     * Avatar from the last setUserInfo call, shown by updateAvatar when no override value is set.
     * Logging out clears it.
     */
    private Bitmap avatarBitmap;

    public UserInfoVipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_userinfo_vip, this);

        avatarView = findViewById(R.id.image_user_avatar);
        nameView = findViewById(R.id.text_user);
        newComerGiftView = findViewById(R.id.img_new_comer_gift);
        freeHintView = findViewById(R.id.textview_login_free_vip_hint);
        loginClickArea = findViewById(R.id.login_click_area);
        vipLogoView = findViewById(R.id.img_vip_type_logo);
        huaweiLoginView = findViewById(R.id.text_huawei_login);

        growthContainer = findViewById(R.id.view_growth_container);
        growthLevelIcon = findViewById(R.id.growth_level_icon);
        growthDescView = findViewById(R.id.growth_desc);

        vipCardView = findViewById(R.id.img_vip_card);
        vipHeaderIcon = findViewById(R.id.img_vip_header_icon);
        vipCenterButton = findViewById(R.id.button_user_vip_center);
        vipExpireView = findViewById(R.id.vip_expire_time_content);
        vipHintSwitcher = findViewById(R.id.vip_hint);
        bindClickListeners(context);
    }

    /**
     * Returns the text before the first space, such as "a" from "a b". A string with no space
     * comes back whole, and null or empty input gives null.
     */
    @Nullable
    private String extractDate(String timeString) {
        String ret = null;
        if (!TextUtils.isEmpty(timeString)) {
            // 取第一个空格前的日期部分
            String[] strings = timeString.split(" ");
            if (strings.length > 0) {
                ret = strings[0];
            }
            if (ret == null) {
                ret = timeString.substring(0, timeString.lastIndexOf(":"));
            }
        }
        return ret;
    }

    /**
     * The lambdas capture the constructor's context, so the growth and VIP screens are launched
     * from that context, not from getContext() at click time.
     */
    private void bindClickListeners(Context context) {
        // 成长中心
        growthContainer.setOnClickListener(v -> openGrowthCenter(context, v));

        // 点击VIP卡片，进入 开通VIP 界面
        vipCardView.setOnClickListener(v -> openVipCenter(context, v));
    }

    /**
     * 已登录且VIP状态为已过期
     */
    public static boolean isVipExpired() {
        // Both conditions are needed, so a logged-out user never counts as expired, whatever
        // status is stored.
        return AccountManager.isLoggedIn() && UserAuthManager.VipStatus.VIP_EXPIRED.equals(UserAuthManager.getPcInternationalVipStatus());
    }


    private static void openGrowthCenter(Context context, View view) {
        UiUtils.launchActivityWithSourceName(context, ActivityGrowthCenter.class, "me");
        UmengStatistic.sendEventWithNetwork(UiUtils.getSafeContext(context), "button_click", "page_me_click",
                "growth_center");
    }

    private static void openVipCenter(Context context, View view) {
        ActivityVip.startFromSource(context, "mine");
        UmengStatistic.sendEventWithNetwork(UiUtils.getSafeContext(context), "button_click", "page_me_click",
                "vip_center");
        if (UserAuthManager.isAppStatusRestricted()) {
            UmengStatistic.sendEventWithNetwork(UiUtils.getSafeContext(context), "button_click", "usercenter_button_click", "renew_now");
        }
    }

    /**
     * 打开个人中心
     */
    private void openPersonalCenter(View v) {
        // The analytics event is sent even when the region check blocks the personal center from
        // opening.
        if (!RegionUtils.isRestricted()) {
            UiUtils.launchActivity(getContext(), ActivityUserCenter.class);
        }
        UmengStatistic.sendEventWithNetwork(AppMain.getContext(), "button_click", "page_me_click",
                "personal_center");
    }


    /**
     * 打开登录界面
     */
    private void openLoginPage(View v) {
        // Login needs a live activity to launch from; with none, neither the route event nor the
        // login flow happens.
        final Activity activity = ActivityBase.getCurrentActivity();
        if (activity == null) {
            return;
        }
        Map<String, String> pageInfo = new HashMap<>();
        // The login_path key is added only from ActivityMain; other activities send the event with
        // an empty map.
        if (activity instanceof ActivityMain) {
            pageInfo.put("login_path", "me_login");
        }
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PAGE_LOGIN_IN_ROUTE, pageInfo);
        trackAccountClick(activity);
    }

    private void updateTrialHint() {
        // A logged-out user sees the gift icon and the configured trial text; a logged-in user
        // sees neither.
        if (!AccountManager.isLoggedIn()) {
            newComerGiftView.setVisibility(VISIBLE);
            freeHintView.setText(SundryConfigLoader.getSundryConfig().getTrialDescMineEntry());
            freeHintView.setVisibility(VISIBLE);
        } else {
            newComerGiftView.setVisibility(GONE);
            freeHintView.setVisibility(GONE);
        }
    }

    // 更新 VIP 提示面板
    private void updateVipCard(boolean isVip) {
        // Fallback single hint, kept by any branch below that leaves it alone. Examples are an
        // expired account with no expiry time, or an SVIP that is not the global version.
        String[] cardHints = new String[]{getResources().getString(R.string.vip_invalid_hint_1),};
        Drawable background;
        String vipCenterText;
        int headerIconRes;
        int vipCardRes = R.drawable.user_vip_card;
        // Three card states: expired (restricted or domestic), active SVIP, and no VIP. Each picks
        // a button background, button text, header icon and card image.
        if (isVip) {
            if (isVipExpired()) {
                if (UserAuthManager.isAppStatusRestricted()) {
                    background = UiUtils.getDrawableById(getContext(), R.drawable.user_vip_buy_bg);
                    vipCenterText = getContext().getString(R.string.vip_charge); //续费
                    headerIconRes = R.drawable.user_vip_card_header_icon;
                    // The restricted expired case reads the accel expiry time; the domestic case
                    // below reads the domestic expiry string instead.
                    String expiredTime = extractDate(UserAuthManager.getAccelExpiredTime());
                    if (!TextUtils.isEmpty(expiredTime)) {
                        cardHints = new String[1];
                        cardHints[0] = String.format(getResources().getString(R.string.vip_valid_time), expiredTime);
                    }
                } else {
                    background = UiUtils.getDrawableById(getContext(), R.drawable.user_vip_buy_bg);
                    vipCenterText = getContext().getString(R.string.domestic_vip_buy);
                    String expiredTime = extractDate(UserAuthManager.getDomesticExpireTimeString());
                    if (!TextUtils.isEmpty(expiredTime)) {
                        cardHints = new String[1];
                        cardHints[0] = String.format(getResources().getString(R.string.domestic_vip_valid_time), expiredTime);
                    }
                    headerIconRes = R.drawable.user_domestic_vip_card_header_icon;
                }
            } else {
                //SVIP
                background = UiUtils.getDrawableById(getContext(), R.drawable.user_svip_buy_bg);
                vipCenterText = getContext().getString(R.string.vip_charge); //续费
                // Only the global version replaces the default hint, with a lifetime text or the
                // international expiry date.
                boolean isGlobalVip = AccelManager.getInstance().isGlobal();
                headerIconRes = R.drawable.user_svip_card_header_icon;
                vipCardRes = R.drawable.user_svip_card;
                if(isGlobalVip){
                    // 如果是海外版的SVIP，那么特殊处理
                    if(UserAuthManager.hasLongRemainingAccelTime()){
                        // 如果剩余加速时间过长，直接显示“终身会员”
                        cardHints = new String[1];
                        cardHints[0] = UiUtils.getStringById(getContext(), R.string.user_info_card_svip_lifetime);
                    } else {
                        // 否则显示SVIP有效期
                        String expiredTime = extractDate(UserAuthManager.getPcInternationalExpireTime());
                        if (!TextUtils.isEmpty(expiredTime)) {
                            cardHints = new String[1];
                            cardHints[0] = String.format(getResources().getString(R.string.svip_valid_time), expiredTime);
                        }
                    }
                }
            }
        } else {
            //非VIP
            background = UiUtils.getDrawableById(getContext(), R.drawable.user_vip_buy_bg);
            vipCenterText = getContext().getString(R.string.vip_buy);//购买
            headerIconRes = R.drawable.user_vip_card_header_icon;
            boolean isCnVersion = AccelManager.getInstance().isCnVersion();
            // Non-VIP hints always number at least two, so they always go to the rotating
            // switcher. The CN version adds a third.
            cardHints = new String[isCnVersion ? 3 : 2];
            cardHints[0] = getResources().getString(R.string.vip_invalid_hint_1);
            cardHints[1] = getResources().getString(R.string.vip_invalid_hint_2);
            if (isCnVersion) {
                cardHints[2] = getResources().getString(R.string.vip_invalid_hint_3);
            }
        }
        vipCenterButton.setBackground(background);
        vipCenterButton.setText(vipCenterText);
        vipCardView.setImageDrawable(UiUtils.getDrawableById(getContext(), vipCardRes));
        vipHeaderIcon.setImageDrawable(UiUtils.getDrawableById(getContext(), headerIconRes));

        // A single hint goes to the static TextView. Two or more replace the switcher's contents,
        // but rotation starts only through updateHintVisibility.
        if (cardHints.length == 1) {
            // 只有一条提示时直接显示，不轮播
            vipExpireView.setVisibility(VISIBLE);
            vipExpireView.setText(cardHints[0]);
            vipExpireView.setTextColor(getResources().getColor(R.color.color_66473D));
            vipHintSwitcher.setVisibility(GONE);
        } else {
            // 有多条提示时轮播显示
            vipHintSwitcher.setVisibility(VISIBLE);
            vipHintSwitcher.setContents(cardHints);
            vipExpireView.setVisibility(GONE);
        }
    }

    private void updateVipIcon(ImageView vipTypeLogoView, boolean isVip) {
        // Logged out hides the badge. Otherwise: expired shows the domestic icon when
        // isVipValidNotSpecial holds and the plain VIP icon when not, an active VIP shows the SVIP
        // icon, and non-VIP shows the gray icon.
        if (AccountManager.isLoggedIn()) {
            vipTypeLogoView.setVisibility(VISIBLE);
            final int logoResId;
            if (isVip) {
                if (isVipExpired()) {
                    if (UserAuthManager.isVipValidNotSpecial()) {
                        logoResId = R.drawable.user_info_domestic_vip_icon;
                    } else {
                        logoResId = R.drawable.user_info_vip_icon;
                    }
                } else {

                    logoResId = R.drawable.user_info_svip_icon;
                }
            } else {
                logoResId = R.drawable.user_info_vip_icon_gray;
            }
            vipTypeLogoView.setImageDrawable(UiUtils.getDrawableById(getContext(), logoResId));
        } else {
            vipTypeLogoView.setVisibility(GONE);
        }


    }

    /**
     * Despite the parameter name, the value is the general VIP flag that both the badge and the
     * card branch on.
     */
    private void setVipUI(boolean isDomesticVip) {
        // 更新会员图标
        updateVipIcon(vipLogoView, isDomesticVip);
        updateVipCard(isDomesticVip);
    }

    /**
     * 统计账户点击并进入登录流程
     */
    private void trackAccountClick(@NonNull Activity activity) {
        UmengStatistic.sendEvent(activity.getApplicationContext(), UmengStatistic.StatisticEvent.PAGE_ACCOUNT_CLICK);
        LoginNavigator.loginWithAccount(activity, "mine_self_center");
    }

    /**
     * The icon is for the current level, but the text is the privilege of the next one. For
     * example, level 3 shows the level-4 description, and the row hides when that is empty.
     */
    public void updateGrowthLevel(int growthLevel) {
        growthLevelIcon.setImageResource(GrowthConfig.getInstance().getLevelIconRes(growthLevel));
        // 下一级的特权描述
        String privilegeDesc = GrowthConfig.getInstance().getPrivilegeDesc(growthLevel + 1);
        if (TextUtils.isEmpty(privilegeDesc)) {
            growthDescView.setVisibility(GONE);
        } else {
            growthDescView.setVisibility(VISIBLE);
            growthDescView.setText(privilegeDesc);
        }
    }

    public void updateAvatar() {
        if (AccountManager.isLoggedIn()) {
            // With avatars disabled, a logged-in user always gets the default head, whatever
            // bitmap or override is set.
            if (!AccelManager.getInstance().isAvatarEnabled()) {
                avatarView.setImageResource(R.drawable.user_info_login_head_default);
                return;
            }
            if (TextUtils.isEmpty(LocalUserInfo.getOverrideUserName())) {
                if (avatarBitmap == null) {
                    avatarView.setImageResource(R.drawable.user_info_login_head_default);
                } else {
                    avatarView.setImageBitmap(avatarBitmap);
                }
            } else {
                // A non-empty value from getOverrideUserName is passed to Glide as the load
                // source, taking priority over avatarBitmap.
                Glide.with(getContext())
                        .asBitmap()
                        .load(LocalUserInfo.getOverrideUserName())
                        .placeholder(R.drawable.user_info_unlogin_head)
                        .into(avatarView);
            }
        } else {
            avatarBitmap = null;
            avatarView.setImageResource(R.drawable.user_info_unlogin_head);
        }
    }

    /**
     * Restores every piece of state that setUserInfo may have changed: avatar, name, trial hint,
     * Huawei marker, growth row, VIP UI and the login-area click target.
     */
    public void showLoggedOutState() {
        updateAvatar();
        nameView.setText(R.string.login_right_now);
        updateTrialHint();

        growthContainer.setVisibility(GONE);
        huaweiLoginView.setVisibility(GONE);
        setVipUI(false);
        loginClickArea.setOnClickListener(this::openLoginPage);
    }

    /**
     * The VIP page's header (FragmentVip): logged out. No visibility observer drives this header's hints, so they
     * rotate from here.
     */
    @Override
    public void setUserUnLogin(Activity activity) {
        showLoggedOutState();
        updateHintVisibility(true);
    }

    /**
     * The VIP page's header (FragmentVip): the logged-in user; its hints rotate as the logged-out header's do.
     */
    @Override
    public void setUserInfo(LocalUserInfo userInfo, Activity activity) {
        setUserInfo(userInfo);
        updateHintVisibility(true);
    }

    /**
     * Call showLoggedOutState when the user logs out, since this method only turns the Huawei
     * marker on and never hides it.
     */
    public void setUserInfo(@NonNull LocalUserInfo userInfo) {
        updateTrialHint();
        if (userInfo.getThirdPartCode() == LoginPlatform.HUAWEI) {
            huaweiLoginView.setVisibility(VISIBLE);
        }

        // Stored before updateAvatar runs, because updateAvatar reads this field.
        avatarBitmap = userInfo.getAvatar();
        nameView.setText(userInfo.getDisplayName());
        updateAvatar();

        // Restricted accounts take the VIP branch even without a valid VIP, which leads to the
        // expired or SVIP card.
        setVipUI(UserAuthManager.isAppStatusRestricted() || UserAuthManager.isVipValid());

        loginClickArea.setOnClickListener(this::openPersonalCenter);

        // With growth disabled, the row stays INVISIBLE, so it keeps its space, and the name is
        // pinned to the parent's bottom. The early return skips the level update, and nothing here
        // restores that constraint.
        if(!AccelManager.getInstance().isGrowthEnabled()){
            growthContainer.setVisibility(INVISIBLE);
            // 将用户昵称底部约束到父布局
            TextView userNameTextView = findViewById(R.id.text_user);
            ConstraintLayout.LayoutParams ip = (ConstraintLayout.LayoutParams) userNameTextView.getLayoutParams();
            ip.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            userNameTextView.setLayoutParams(ip);
            // 把右侧的箭头设为不显示
            findViewById(R.id.iv_arrow).setVisibility(INVISIBLE);
            return;
        }

        int currentGrowthLevel = GrowthConfig.getInstance().getGrowthValue();
        growthContainer.setVisibility(VISIBLE);
        updateGrowthLevel(currentGrowthLevel);
    }

    //外部控制 vip 提示文案的轮播及暂停
    @Override
    public void setUserVisibleHint(boolean visibility) {
        updateHintVisibility(visibility);
    }

    public void updateHintVisibility(boolean visibility) {

        // Guards against a layout without the vip_hint id, in which case findViewById returned
        // null.
        if (vipHintSwitcher == null) {
            return;
        }
        if (visibility) {
            //开始动态变化
            vipHintSwitcher.startCycle();
        } else {
            //停止动画
            vipHintSwitcher.stopCycle();
        }
    }
}
