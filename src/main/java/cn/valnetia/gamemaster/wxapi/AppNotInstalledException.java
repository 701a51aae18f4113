/*
 * Signals that QQ or WeChat is missing, with a message from a string resource. The base
 * constructor is private, so only the two nested classes can extend it. Building the WeChat
 * variant also has a side effect: it calls StatisticEvents.reportLoginSuccess with "wechat" and
 * "no".
 */
package cn.valnetia.gamemaster.wxapi;

import android.app.Activity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * APP 未安装就抛出该异常.
 */
public abstract class AppNotInstalledException extends Exception {

	private AppNotInstalledException(String detailedMessage) {
		super(detailedMessage);
	}

	/**
	 * QQ 未安装就抛出该异常.
	 */
	static class QqNotInstalledException extends AppNotInstalledException {
		QqNotInstalledException() {
			super(UiUtils.getStringById(null, R.string.qq_no_install));
		}

		private static final long serialVersionUID = 9125809855178066663L;
	}

	/**
	 * 微信未安装就抛出该异常.
	 */
	static class WeixinNotInstalledException extends AppNotInstalledException  {
		WeixinNotInstalledException() {
			super(UiUtils.getStringById(null, R.string.weixin_no_install));
			// With no current activity, the statistics call is skipped, but the exception is still
			// fully built and thrown by the caller.
			Activity activity = ActivityBase.getCurrentActivity();
			if (activity == null) {
				return;
			}
			StatisticEvents.reportLoginSuccess(activity, "wechat", "no", null);
		}

		private static final long serialVersionUID = -9054447390543051529L;
	}

	private static final long serialVersionUID = 864400303281806735L;
}
