/*
 * Shows a network-type hint dialog before acceleration when AccelPromptHelper reports the network
 * type as not allowed and the "acclHint" dialog is not already up; otherwise it continues at once
 * with applyMode, and TutorialPretreatment is the following step.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.ui.AccelPromptHelper;
import cn.valnetia.gamemaster.ui.ActivityMyOperate;

/**
 * 加速前提示
 */
public class AccelHintPrompt extends PretreatmentMode {

    private void startAfterHint(Activity activity, AccelGameInfo accelGame) {
        applyMode(activity, accelGame);
    }

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo accelGameInfo) {
        if (!AccelPromptHelper.isNetworkTypeAllowed() && !ActivityMyOperate.isDialogShown(activity, "acclHint")) {
            // applyMode runs only when the dialog invokes this callback, so acceleration does not
            // go on while the hint is open.
            AccelPromptHelper.showOperatorAccelDialog(activity, () -> {
                startAfterHint(activity, accelGameInfo);
            });
        } else {
            applyMode(activity, accelGameInfo);
        }
    }


    @Override
    protected PretreatmentMode createNextMode() {
        return new TutorialPretreatment();
    }
}
