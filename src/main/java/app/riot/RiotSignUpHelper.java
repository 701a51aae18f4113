/*
 * Opens an account sign-up page in a full-screen web activity, sending it through a local proxy
 * port when one is available. It also keeps a fixed list of two virtual entries whose uid values
 * are handed out as ports. One lazily created instance builds that list from the first Context
 * passed to getInstance, and later Context arguments are ignored. openRegisterPage takes a URL and
 * a flag from the remote sign-up config by server region, sets the login interceptor state,
 * reports statistics events, then launches the page.
 */
package app.riot;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.portal.sundry.RiotSignUpConfig;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.InstalledAppList;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.manager.RiotLoginInterceptor;
import cn.valnetia.gamemaster.statistic.EventStatReporter;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebFullScreen;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 英雄联盟国际服注册的帮助类
 */
public class RiotSignUpHelper {

	/**
	 * 注册的代理
	 */
	@NonNull
	private final List<InstalledAppList.VirtualGameInfo> proxyList = new ArrayList<>(4);

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile RiotSignUpHelper instance;

	private RiotSignUpHelper(@NonNull Context context) {

		// The third argument is the uid that getPortForPackage later returns as this entry's port.
		proxyList.add(new InstalledAppList.VirtualGameInfo("net.nintendo.eshop", "Switch商店（限免）", 33333,
				UiUtils.getDrawableById(context, R.drawable.switch_hd_icon)));

		proxyList.add(new InstalledAppList.VirtualGameInfo("net.nintendo.online", "Switch游戏联机（限免）", 33334,
				UiUtils.getDrawableById(context, R.drawable.switch_hd_icon)));
	}

	public static RiotSignUpHelper getInstance(@NonNull Context context) {
		if (instance == null) {
			synchronized (RiotSignUpHelper.class) {
				if (instance == null) {
					instance = new RiotSignUpHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 打开拳头国际服注册页面
	 */
	public void openRegisterPage(@NonNull GameIconInfo gameInfo, @NonNull Activity activity) {
		//取得代理端口，为null时不经代理打开
		String port = DalvolinVpnClient.getProxyPortForWebView();
		//首先获取注册网址
		String gameRegion = gameInfo.getServerEnName();
		// An empty or null server name falls back to the config key "default".
		if (TextUtils.isEmpty(gameRegion)) {
			gameRegion = "default";
		}
		RiotSignUpConfig riotSignUpConfig = SundryConfigLoader.config.getRiotSignUpConfig();
		boolean proxyDisable = port == null;
		String riotRegisterUrl = "https://auth.riotgames.com/mobile#prompt=signup&acr_values=urn%3Ariot%3Abronze&client_id=tftm&display=touch&nonce=bo1-n4GpcKHCKP_XgSgNwQ&redirect_uri=http%3A%2F%2Flocalhost%2Fredirect&response_type=token%20id_token&scope=openid%20lol%20link%20ban&ui_locales=zh-Hant";
		// The built-in URL is kept unless the config exists and returns a non-empty URL for this
		// region.
		if (riotSignUpConfig != null && !TextUtils.isEmpty(riotSignUpConfig.getTargetUrl(gameRegion))) {
			riotRegisterUrl = riotSignUpConfig.getTargetUrl(gameRegion);
		}
		// Without a config the flag is false, and setLoggedIn(false) is still called, so any
		// earlier interceptor state is overwritten.
		boolean needChineseTurn = riotSignUpConfig != null && riotSignUpConfig.isNeedChineseTurn(gameRegion);
		RiotLoginInterceptor.getInstance().setLoggedIn(needChineseTurn);

		DalvolinLog.debug("DalvolinData", String.format("get riotRegisterUrl = %s", riotRegisterUrl));
		UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.LOL_REGISTRATION_BOOST, "enter_page");
		EventStatReporter.notifyEvent("riot_start_to_register");
		if (proxyDisable) {
			ActivityWeb.openWebViewForRequestWithProxy(activity, ActivityWebFullScreen.class,
					riotRegisterUrl, "", "", gameInfo.getGameName(), false);
		} else {
			ActivityWeb.openWebViewForRequestWithProxy(activity, ActivityWebFullScreen.class,
					riotRegisterUrl, "127.0.0.1", port, gameInfo.getGameName(), false);
		}
	}

	/**
	 * 获取指定包名对应的port
	 *
	 * @param packageName 包名
	 * @return 指定包名对应的port，若为0，则表示指定包名在当前列表中未找到
	 */
	public int getPortForPackage(String packageName) {
		//遍历代理表获取对应游戏的port
		for (InstalledAppList.VirtualGameInfo proxy : proxyList) {
			// Returns the uid of the first entry with a matching package. The first registered
			// package gives 33333, while a null or unknown package gives 0, because every entry
			// has a non-null package.
			if (TextUtils.equals(proxy.getPackageName(), packageName)) {
				return proxy.getUid();
			}
		}
		return 0;
	}

	/**
	 * 获取注册灌局列表
	 *
	 * @return 注册灌局列表
	 */
	@NonNull
	public List<InstalledAppList.VirtualGameInfo> getProxyList() {
		// Returns the internal list itself, so a caller that changes it also changes what
		// getPortForPackage searches.
		return proxyList;
	}
}
