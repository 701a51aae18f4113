/*
 * Step of the pretreatment chain: a user on the acceleration blacklist gets a toast and the chain
 * goes no further, while any other user moves on to TipsPretreatment.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.utils.ToastUtil;

/*
 黑名单用户无法加速的处理流程
 */
public class BlacklistPretreatment extends PretreatmentMode {

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo info) {
        if (UserAuthManager.isInAccelBlackList()) {
            ToastUtil.showStringResToast(R.string.user_in_accel_black_list_remind);
        } else {
            applyMode(activity, info);
        }
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new TipsPretreatment();
    }
}
