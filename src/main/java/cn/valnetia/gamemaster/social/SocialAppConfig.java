package cn.valnetia.gamemaster.social;

import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class SocialAppConfig {

    /**
     * Each getter returns the alternate-build value when UiUtils.isAlternateBuild() is true, and
     * the standard value otherwise.
     */
    public static String getWeixinAppId() {
        return UiUtils.isAlternateBuild() ? "YOUR_WEIXIN_APP_ID_ALT" : "YOUR_WEIXIN_APP_ID";
    }

    public static String getWeixinAppSecret() {
        return UiUtils.isAlternateBuild() ? "YOUR_WEIXIN_APP_SECRET_ALT" : "YOUR_WEIXIN_APP_SECRET";
    }

    public static String getQqAppId() {
        return UiUtils.isAlternateBuild() ? "YOUR_QQ_APP_ID_ALT" : "YOUR_QQ_APP_ID";
    }

    public static String getWxPaySign() {
        return UiUtils.isAlternateBuild() ? "Sign=WXPay" : "Sign=WXPay";
    }
}
