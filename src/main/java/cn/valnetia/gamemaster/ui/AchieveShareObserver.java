package cn.valnetia.gamemaster.ui;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.share.ShareCallbackHub;
import cn.valnetia.gamemaster.share.ShareListener;
import cn.valnetia.gamemaster.share.ShareObserver;
import cn.valnetia.gamemaster.share.ShareTarget;

import com.brisario.viewcommon.utils.ToastUtil;

/**
 * Hears the one result of an achievement share: it tells the user, and a successful share closes
 * the page.
 */
class AchieveShareObserver implements ShareObserver {

    private final ActivityUseAchieveShare activity;

    AchieveShareObserver(ActivityUseAchieveShare activity) {
        this.activity = activity;
    }

    @Override
    public void onShareResult(ShareTarget path, int errorCode) {
        ShareCallbackHub.getInstance().removeListener(this);
        switch (errorCode) {
            case ShareListener.RESULT_SUCCESS:
                ToastUtil.showToastRes(R.string.toast_share_succeed);
                activity.finish();
                break;
            case ShareListener.RESULT_CANCEL:
                ToastUtil.showToastRes(R.string.toast_share_cancel);
                break;
            default:
                ToastUtil.showToastRes(R.string.toast_share_fail);
                break;
        }
    }
}
