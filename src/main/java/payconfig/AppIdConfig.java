package payconfig;

import cn.valnetia.gamemaster.social.SocialAppConfig;

/**
 * The WeChat Pay keys (PayReq): the app id and package value are the WeChat ones of
 * SocialAppConfig; the merchant (partner) id is a placeholder to fill.
 */
public class AppIdConfig {

    public static String getAppId() {
        return SocialAppConfig.getWeixinAppId();
    }

    public static String getPartnerId() {
        return "YOUR_WXPAY_PARTNER_ID";
    }

    public static String getPackageValue() {
        return SocialAppConfig.getWxPaySign();
    }
}
