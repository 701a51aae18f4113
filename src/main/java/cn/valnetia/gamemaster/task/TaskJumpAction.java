/*
 * Maps a task's action type to a navigation step when perform runs. Types 11 and 19 open the VIP
 * screen with a source tag, and 19 also selects tab 2. Types 20 and 21 open pages under the web
 * base URL in the current activity, and any other type does nothing.
 */
package cn.valnetia.gamemaster.task;

import android.app.Activity;

import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

/**
 * 任务跳转动作。
 */
public class TaskJumpAction extends TaskExecutor {

    private final String label;
    /**
     * Selects the branch in perform; only 11, 19, 20 and 21 lead anywhere.
     */
    private final int actionType;

    public TaskJumpAction(String label, int actionType) {
        this.label = label;
        this.actionType = actionType;
    }

    private void openWebPage(String url) {
        Activity currentActivity = ActivityBase.getCurrentActivity();
        // Nothing opens when UiUtils reports the current activity gone, so the web page is never
        // launched from it.
        if (UiUtils.isActivityGone(currentActivity)) {
            return;
        }
        ActivityWebImmerse.open(currentActivity, url, true, 0);
    }

    @Override
    public void perform() {
        switch (actionType) {
            case 11:
                // 跳转会员
                ActivityVip.startFromSource(
                        UiUtils.getSafeContext(ActivityBase.getCurrentActivity()),
                        "task_vip_purchase");
                break;
            case 19:
                // 跳转会员
                ActivityVip.startWithTab(
                        UiUtils.getSafeContext(ActivityBase.getCurrentActivity()),
                        2, "task_translate_purchase");
                break;
            case 20:
                // 跳转网页
                openWebPage(String.format(
                        "%s/app_information/#/welfarecenter?from=%s", WebUrls.getBaseUrl(), "task_benefit"));
                break;
            case 21:
                // 跳转网页
                openWebPage(String.format("%s/app_information/#/billboard", WebUrls.getBaseUrl()));
                break;
            default:
                break;
        }
    }
}
