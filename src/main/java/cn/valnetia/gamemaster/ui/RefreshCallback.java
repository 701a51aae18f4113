/*
 * Ends a message center refresh: both load outcomes stop the spinner, and only a success also
 * shows a toast and rebuilds the lists.
 */
package cn.valnetia.gamemaster.ui;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdCallbackManager;

import com.brisario.viewcommon.utils.ToastUtil;

class RefreshCallback implements AdCallbackManager.AdCallback {
	final ActivityMessage activity;

	RefreshCallback(ActivityMessage activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadFail() {
		ActivityMessage.onRefreshDone(activity);
	}

	@Override
	public void onDownloadSuccess() {
		ActivityMessage.onRefreshDone(activity);
		ToastUtil.showStringResToast(R.string.toast_text_refresh_succeed);
		ActivityMessage.onListReload(activity);
	}

}
