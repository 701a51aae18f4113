/*
 * Builds a WeChat API object for the configured app id and registers the app with it, but only
 * when WeChat is installed.
 */
package cn.valnetia.gamemaster.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.valnetia.gamemaster.social.SocialAppConfig;

public class WxApiFactory {
	private static final boolean DEBUG_MODE = true;
	private static final boolean TEST_MODE = false;
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	public static IWXAPI createWxApi(Context context) throws AppNotInstalledException {
		String appId = SocialAppConfig.getWeixinAppId();
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		// The check comes before registerApp, so callers never receive an unregistered API.
		// Constructing the exception also makes a statistics call.
		if (!api.isWXAppInstalled()) {
			throw new AppNotInstalledException.WeixinNotInstalledException();
		}
		api.registerApp(appId);
		return api;
	}

}
