package cn.valnetia.gamemaster.social;

import cn.valnetia.gamemaster.ui.uiutils.UIUtils;

public class SocialAppConfig {

    /**
     * Each getter returns the alternate-build value when UIUtils.isAlternateBuild() is true, and
     * the standard value otherwise.
     */
    public static String getWeixinAppId() {
        return UIUtils.isAlternateBuild() ? "YOUR_WEIXIN_APP_ID_ALT" : "YOUR_WEIXIN_APP_ID";
    }

    public static String getWeixinAppSecret() {
        return UIUtils.isAlternateBuild() ? "YOUR_WEIXIN_APP_SECRET_ALT" : "YOUR_WEIXIN_APP_SECRET";
    }

    public static String getQqAppId() {
        return UIUtils.isAlternateBuild() ? "YOUR_QQ_APP_ID_ALT" : "YOUR_QQ_APP_ID";
    }

    public static String getWxPaySign() {
        return UIUtils.isAlternateBuild() ? "Sign=WXPay" : "Sign=WXPay";
    }
}
