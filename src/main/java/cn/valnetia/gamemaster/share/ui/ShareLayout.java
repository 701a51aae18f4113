/*
 * Builds the share-sheet view and handles share results. The private constructor inflates
 * layout_share and wraps each option view in a ShareButton. It sets which options are visible from
 * the legacy-UI flag and the share origin, then attaches one click listener to all of them. That
 * listener maps the clicked view's id to a ShareTarget and hands it to the ShareCallback.
 * BaseShareListener handles the other end: it receives the share result code, unregisters itself
 * from ShareNotifier, shows a toast for the outcome, and on success completes the share task when
 * the user is logged in.
 */
package cn.valnetia.gamemaster.share.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.share.ShareListener;
import cn.valnetia.gamemaster.share.ShareNotifier;
import cn.valnetia.gamemaster.share.ShareOrigin;
import cn.valnetia.gamemaster.share.ShareTarget;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.task.UserTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ShareLayout
 * <p>(注）实例化分享View方法:ShareLayout.createView</p>
 */

public class ShareLayout {

    private enum PointsIcon {
        NONE,
        ICON_10_POINTS
    }

    /**
     * In this class the click listener only calls onShareTypeSelected with a non-null target; the
     * cancel button arrives as SHARE_CANCEL.
     */
    public interface ShareCallback {
        /**
         * 用户点击了某一个分享选项
         *
         * @param type 用户选择的分享类型，只可能是 SHARE_TO_xxx 或 SHARE_CANCEL
         */
        void onShareTypeSelected(@Nullable ShareTarget type);
    }

    /**
     * Subclasses supply getActivity, which is read only when a successful share by a logged-in
     * user builds its task result.
     */
    public static abstract class BaseShareListener implements ShareListener {

        public abstract Activity getActivity();

        /**
         * Called before any result is handled, so a main activity is started from the application
         * instance whenever ActivityBase has none recorded, whatever the result code.
         */
        private void startMainActivityIfNeeded() {
            if (ActivityBase.getActivityMain() == null) {
                UiUtils.startActivity(AppMain.getInstance(), ActivityMain.class);
            }
        }

        @Override
        public void onShared(ShareTarget shareTarget, int result) {
            onShareResult(shareTarget, result);
        }

        /**
         * The listener removes itself from ShareNotifier before dispatching, so it stops receiving
         * results once one arrives unless it is registered again. Codes outside 0–3 show nothing,
         * but the main-activity check and removal still run. For example, code 3 shows the failure
         * toast, the same as code 2.
         */
        public void onShareResult(final ShareTarget shareType, int shareResultId) {
            startMainActivityIfNeeded();
            ShareNotifier.getInstance().removeListener(this);
            // 0: 成功, 1: 取消, 2/3: 失败
            switch (shareResultId) {
                case 0:
                    onShareSuccess(shareType);
                    break;
                case 1:
                    UiUtils.showToastRes(R.string.toast_share_cancel);
                    break;
                case 2:
                case 3:
                    UiUtils.showToastRes(R.string.toast_share_fail);
                    break;
                default:
                    break;
            }
        }

        /**
         * The success toast always shows. When logged in, the share task is completed under a name
         * from getTaskName, and the provider wraps the task record with getActivity(). When logged
         * out, a second thank-you toast follows instead.
         */
        private final void onShareSuccess(final ShareTarget shareType) {
            UiUtils.showToastRes(R.string.toast_share_succeed);
            if (AccountManager.isLoggedIn()) {
                String productId = getTaskName(shareType);
                UserTaskManager.completeTask(UserTaskManager.TaskIdentifier.share, productId,
                        new UserTaskManager.TaskRecordProvider() {
                            @Override
                            public UserTaskManager.TaskResult createResult(UserTaskManager.TaskRecord rc) {
                                return toRecordResult(rc);
                            }

                            public UserTaskManager.TaskRecordResult toRecordResult(UserTaskManager.TaskRecord rc) {
                                return new UserTaskManager.TaskRecordResult(getActivity(), rc);
                            }
                        });
            } else {
                UiUtils.showToastRes(R.string.thank_your_share);
            }
        }

        /**
         * Only SHARE_TO_FRIENDS maps to "moments"; every other target, SHARE_CANCEL included, maps
         * to "defaultPoints".
         */
        private static String getTaskName(ShareTarget shareType) {
            String name;
            switch (shareType) {
                case SHARE_TO_FRIENDS:
                    name = "moments";
                    break;
                default:
                    name = "defaultPoints";
                    break;
            }
            return name;
        }
    }


    /**
     * Wraps an option view only so setupButtons can give every option the same click listener.
     */
    private static class ShareButton {
        private final View view;

        public ShareButton(View view) {
            this.view = view;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            view.setOnClickListener(clickListener);
        }
    }

    private final View rootView;
    /**
     * Holds the seven wrappers added in setupButtons, in the order they were found.
     */
    private final List<ShareButton> buttons = new ArrayList<>(8);

    @SuppressLint("InflateParams")
    private ShareLayout(Context context, ShareCallback callback, ShareOrigin shareFrom) {
        // Inflated with a null parent and attachToRoot false, so the caller decides where the view
        // is attached; that is why the InflateParams lint is suppressed.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_share, null, false);
        this.callback = callback;
        this.setupButtons(shareFrom);
    }

    /**
     * 创建分享窗口的View
     *
     * @param context     requred {@link Context}
     * @param callback    required 回调函数
     * @param shareFrom   required 分享来源,用以设置显示哪些按钮
     * @return            分享窗口的View
     */
    public static View createView(Context context, ShareCallback callback, ShareOrigin shareFrom) {
        // Only the root view is returned; the ShareLayout instance stays reachable through the
        // click listener, which reads callback from it.
        return new ShareLayout(context, callback, shareFrom).rootView;
    }

    private final ShareCallback callback;

    /**
     * Hidden options still get the listener, but a GONE view takes no clicks, so visibility alone
     * decides which targets can be chosen.
     */
    private void setupButtons(ShareOrigin shareFrom) {
        ShareButton button = new ShareButton(this.rootView.findViewById(R.id.share_penyouquan));
        buttons.add(button);

        View qq_view = this.rootView.findViewById(R.id.share_qq);
        ShareButton qq = new ShareButton(qq_view);
        buttons.add(qq);

        button = new ShareButton(this.rootView.findViewById(R.id.share_qqzone));
        buttons.add(button);

        button = new ShareButton(this.rootView.findViewById(R.id.share_weixin));
        buttons.add(button);

        button = new ShareButton(this.rootView.findViewById(R.id.btn_cancel_share));
        buttons.add(button);

        // 调整QQ的显示
        qq_view.setVisibility(UiUtils.isLegacyUi() ? View.GONE : View.VISIBLE);

        // 调整Sina的显示 : 邀请分享时或旧界面中不显示
        View sina_view = this.rootView.findViewById(R.id.share_sina);
        // For an invite on the current UI, the QQ-id option stays visible, the Sina-id option is
        // gone and the browser option is shown. In the legacy UI, both the QQ-id and Sina-id
        // options are gone.
        if (shareFrom == ShareOrigin.SHARE_FROM_INVITE || UiUtils.isLegacyUi()) {
            sina_view.setVisibility(View.GONE);
        } else {
            sina_view.setVisibility(View.VISIBLE);
        }
        button = new ShareButton(sina_view);
        buttons.add(button);

        // 调整浏览器的显示
        View browser_view = this.rootView.findViewById(R.id.share_browser);
        if (shareFrom == ShareOrigin.SHARE_FROM_INVITE) {
            browser_view.setVisibility(View.VISIBLE);
        } else {
            browser_view.setVisibility(View.GONE);
        }
        button = new ShareButton(browser_view);
        buttons.add(button);

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // With a null callback, every click is silently ignored.
                if (callback == null) {
                    return;
                }
                // Every id registered above has a case in toShareType, so the null check only
                // guards ids that were never registered.
                ShareTarget shareType = toShareType(view.getId());
                if (shareType != null) {
                    callback.onShareTypeSelected(shareType);
                }
            }
        };

        for (ShareButton b : buttons) {
            b.setClickListener(clickListener);
        }
    }

    /**
     * Maps a clicked view id to its share target. Any id not listed yields null.
     */
    private ShareTarget toShareType(int id) {
        switch (id) {
            case R.id.btn_cancel_share:
                return ShareTarget.SHARE_CANCEL;
            case R.id.share_penyouquan:
                return ShareTarget.SHARE_TO_FRIENDS;
            case R.id.share_qq:
                return ShareTarget.SHARE_TO_QQ;
            case R.id.share_qqzone:
                return ShareTarget.SHARE_TO_ZONE;
            case R.id.share_sina:
                return ShareTarget.SHARE_TO_SINA;
            case R.id.share_weixin:
                return ShareTarget.SHARE_TO_WEIXIN;
            case R.id.share_browser:
                return ShareTarget.SHARE_TO_BROWSER;
            default:
                return null;
        }
    }
}
