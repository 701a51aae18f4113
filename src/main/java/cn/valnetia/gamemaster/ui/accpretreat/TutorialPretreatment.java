/*
 * Step of the chain that shows a prompt dialog when AccelPromptHelper says one is due. Skip
 * advances to AccelSwitchPrompt, while the setting choice opens the tutorial activity and clears
 * the start-prepare flag, ending the flow. With no prompt due it advances directly.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.ui.ActivityTutorial;
import cn.valnetia.gamemaster.ui.AccelPromptHelper;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/*
 教程相关提示处理流程
 */
public class TutorialPretreatment extends PretreatmentMode {

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo info) {
        if (AccelPromptHelper.shouldShowAccelPrompt()) {
            AccelPromptHelper.showMobileFdErrorDialog(activity, new AccelPromptHelper.PromptCallback() {
                @Override
                public void onSkip() {
                    applyMode(activity, info);
                }

                @Override
                public void onSetting() {
                    // The launch carries ActivityTutorial.FROM_MAIN_FRAGMENT as its source name.
                    UiUtils.launchActivityWithSourceName(activity, ActivityTutorial.class, ActivityTutorial.FROM_MAIN_FRAGMENT);
                    disableStartPrepare(info);
                }
            });
        } else {
            applyMode(activity, info);
        }
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new AccelSwitchPrompt();
    }
}
