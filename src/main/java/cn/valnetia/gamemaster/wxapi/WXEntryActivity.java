/*
 * Receives WeChat's replies in an activity and routes each one to the app's login, mini-program
 * launch or share handling. onCreate and onNewIntent pass the launching intent to an API built by
 * WxApiFactory, whose handleIntent calls back onResp. onResp dispatches on the response kind and
 * then finishes the activity. A login code goes to a LoginTask on a background executor. A share
 * result becomes a small integer plus a ShareTarget, which are handed to ShareNotifier.
 */
package cn.valnetia.gamemaster.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.livelink.LiveLinkLauncher;
import cn.valnetia.gamemaster.share.ShareNotifier;
import cn.valnetia.gamemaster.share.ShareTarget;
import cn.valnetia.gamemaster.ui.user.LoginManager;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.ThreadHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Maps WeChat error codes to share result codes: OK gives 0, user cancel 1, auth denied 2, and
	 * ERR_COMM or any unknown code 3.
	 */
	static int toShareResultCode(int errCode) {
        switch(errCode) {
            case BaseResp.ErrCode.ERR_COMM:
                return 3;
            case BaseResp.ErrCode.ERR_OK:
                return 0;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return 1;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                return 2;
            default:
                return 3;
        }
    }

    // transaction 以 "_" 分隔，首段为分享类型
    private static ShareTarget getShareTarget(BaseResp resp) {
        // A null transaction, or a first segment that does not parse (an empty string included),
        // leaves type at 0 and so counts as SHARE_TO_WEIXIN. For example, "1_42" gives
        // SHARE_TO_FRIENDS and "7_x" gives null.
        int type = 0;
        if (resp.transaction != null) {
            try {
                type = Integer.parseInt(resp.transaction.split("_")[0]);
            } catch (NumberFormatException e) {
                DalvolinLog.error("", "", e);
            }
        }
        if (1 == type) return ShareTarget.SHARE_TO_FRIENDS;
        if (0 == type) return ShareTarget.SHARE_TO_WEIXIN;
        return null;
    }

    private void handleWxIntent(Intent intent) {
        try {
            // If WeChat is not installed, the exception is only logged and the intent is dropped,
            // so onResp, which would finish this activity, is not reached.
            WxApiFactory.createWxApi(this).handleIntent(intent, this);
        } catch (AppNotInstalledException e) {
            DalvolinLog.error("", "", e);
        }
    }

    private void handleShareResp(BaseResp resp) {
        int result = toShareResultCode(resp.errCode);
        ShareTarget target = getShareTarget(resp);
        DalvolinLog.debug("DalvolinData", String.format("[%s] - onShareResp result:%s, type:%s", TAG, result, target));
        // A response whose transaction names no known target is logged but never dispatched.
        if (target != null) {
            ShareNotifier.getInstance().dispatchResult(target, result);
        }
    }

	private static final String TAG = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WeChat starts this activity with its answer (login code or share result) in the intent.
		handleWxIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this newest one rather than the
		// intent that created the activity.
		setIntent(intent);
		handleWxIntent(intent);
	}

	@Override
	public void onReq(BaseReq bseReq) {
		// 微信发送请求到第三方应用时，会回调到该方法
	}

	@Override
	public void onResp(BaseResp baseResp) {
        DalvolinLog.debug("DalvolinData", String.format("[%s] - Resp Code:%s", TAG, baseResp.errCode));
		if (baseResp instanceof SendAuth.Resp) {
			// 登录回调
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				// 获取登录Code
				LoginManager.LoginTask task = new LoginManager.LoginTask(((SendAuth.Resp) baseResp).code);
				task.executeOnExecutor(ThreadHelper.getExecutor("user-social"));
			} else {
				// On any non-OK code, the failure message is the localized text followed directly
				// by the numeric code.
				LoginManager.LoginTask.reportLoginFailure(getString(R.string.weixin_login_fail) + baseResp.errCode);
			}
		} else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			// 启动微信小程序的回调
			if (baseResp instanceof WXLaunchMiniProgram.Resp) {
				String msg = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
				LiveLinkLauncher.logMessage(String.format("WXEntryActivity live link resp:%s", msg));
			}
		} else {
			handleShareResp(baseResp);
		}
		// Every branch reaches this call, so the activity closes after handling a single response.
		finish();
	}

}
