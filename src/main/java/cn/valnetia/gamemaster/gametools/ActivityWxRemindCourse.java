/*
 * A tutorial page about WeChat reminders that shows one of three states: already bound, able to
 * bind, or unable to bind because the account uses a third-party login. It needs a logged-in
 * account; without one it starts login and finishes. The state is read from the local user info
 * when the page opens and is reported as a page-in event. The bind button opens the user settings
 * page for a result, and an OK result with REQUEST_CODE_BIND_WX switches the view to the bound
 * state. The other button opens WeChat and copies the official account name to the clipboard.
 */
package cn.valnetia.gamemaster.gametools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;

import java.util.HashMap;

/**
 * 微信提醒小课堂
 */
public class ActivityWxRemindCourse extends ActivityBase implements View.OnClickListener {

    // 数据上报source
    public static final String SUBSCRIBE_SOURCE = "GAME_SUBSCRIBE";

    /**
     * Each view is looked up once in initView; the show*State methods only toggle their
     * visibility.
     */
    private TextView bindWxButton;
    private TextView hasBindView;
    private TextView cannotBindView;
    private TextView turnToWxButton;
    private TextView cannotBindDescView;

    // 跳转绑定微信请求码
    public static final int REQUEST_CODE_BIND_WX = 99;

    /**
     * Order matters: initView looks up the views before any early return, so initEvent still has
     * non-null views even after the page has begun finishing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_remind_course);
        // May call finish(); onCreate still goes on into initEvent.
        initView();
        initEvent();
    }

    private void initView() {
        bindWxButton = findViewById(R.id.tv_bind_wx);
        hasBindView = findViewById(R.id.tv_has_bind_wx);
        cannotBindView = findViewById(R.id.tv_can_not_bind_wx);
        turnToWxButton = findViewById(R.id.tv_turn_to_wx);
        cannotBindDescView = findViewById(R.id.tv_can_not_bind_wx_desc);

        // Without a login the page cannot read a user's binding, so it starts login and closes;
        // nothing is reported.
        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.cancelLogin(this);
            finish();
            return;
        }

        // The user info is read once here. A later binding is picked up only through
        // onActivityResult, not by reading it again.
        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        // An empty or null WeChat uid counts as not bound.
        boolean isBoundWeChat = !TextUtils.isEmpty(localUserInfo.getWeChatUid());
        // Any non-null third-party code marks the account as one that cannot bind WeChat.
        boolean isBoundThirdPart = localUserInfo.getThirdPartCode() != null;
        // Reports only yes or no; the cannot-bind case is reported as "no".
        reportPageIn(getApplicationContext(), isBoundWeChat);
        // A bound WeChat wins over a third-party code. Example: uid set and code set gives the
        // bound state; uid empty and code set gives the cannot-bind state.
        if (isBoundWeChat) {
            showBoundState();
        } else {
            // Each branch shows exactly one of the three state views and hides the rest.
            if (isBoundThirdPart) {
                showCannotBindState();
            } else {
                showUnboundState();
            }
        }
    }

    /**
     * Only the bind and go-to-WeChat buttons get this listener; onClick tells them apart by view
     * id.
     */
    private void initEvent() {
        bindWxButton.setOnClickListener(this);
        turnToWxButton.setOnClickListener(this);
    }

    /**
     * 数据上报 - 点击
     */
    private static void reportClick(Context context, String source){
        // The source string ("binding", "copy&go" or "back") goes under the button_click key of
        // one event name.
        HashMap<String, String> map = new HashMap<>();
        map.put("button_click", source);
        UmengStatistic.sendEventWithMap(context, "wechat_notification_tutorial_page_click", map);
    }

    /**
     * 数据上报 - 页面进入
     */
    private static void reportPageIn(Context context, boolean isBound) {
        // Sent once per creation; a later bind result does not send it again.
        HashMap<String, String> map = new HashMap<>();
        // Maps the flag to "yes" or "no".
        map.put("binding_status", isBound ? "yes" : "no");
        UmengStatistic.sendEventWithMap(context, "wechat_notification_tutorial_page_in", map);
    }

    /**
     * 未绑定 且 账号可绑定微信 状态 界面展示
     */
    private void showUnboundState() {
        // The only state in which the bind button is visible.
        hasBindView.setVisibility(View.GONE);
        cannotBindView.setVisibility(View.GONE);
        cannotBindDescView.setVisibility(View.GONE);
        bindWxButton.setVisibility(View.VISIBLE);
    }

    /**
     * 未绑定 但 当前账号不可绑定微信 界面展示
     */
    private void showCannotBindState() {
        // Shows both the cannot-bind label and its description and hides the bind button.
        hasBindView.setVisibility(View.GONE);
        cannotBindView.setVisibility(View.VISIBLE);
        cannotBindDescView.setVisibility(View.VISIBLE);
        bindWxButton.setVisibility(View.GONE);
    }

    /**
     * 已绑定状态 界面展示
     */
    private void showBoundState() {
        // Shared by the start-up check and the OK result from the settings page.
        hasBindView.setVisibility(View.VISIBLE);
        cannotBindView.setVisibility(View.GONE);
        cannotBindDescView.setVisibility(View.GONE);
        bindWxButton.setVisibility(View.GONE);
    }

    /**
     * Ids are compared with if/else rather than switch, and ids other than the two buttons are
     * ignored.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_bind_wx) {
            // 绑定微信
            reportClick(getApplicationContext(), "binding");
            // Passes SUBSCRIBE_SOURCE as the source and REQUEST_CODE_BIND_WX as the request code,
            // so the result comes back to onActivityResult below.
            UiUtils.startActivityForResultWithSource(this, ActivityUserSetting.class, SUBSCRIBE_SOURCE, REQUEST_CODE_BIND_WX);
        } else if (id == R.id.tv_turn_to_wx) {
            // 复制公众号，跳转微信
            reportClick(getApplicationContext(), "copy&go");
            // Opens WeChat first, then copies the account name and shows a centered toast on this
            // page.
            ClipboardUtils.openWeChat(this);
            UiUtils.copyToClipboard(this, getString(R.string.wx_official_accounts_name));
            ToastUtil.showCenterToast(this, getString(R.string.wx_remind_course_copy_success));
        }
    }

    /**
     * Reports after super has run the base back action.
     */
    @Override
    protected void onActionBackOnClick() {
        super.onActionBackOnClick();
        // Back through the system key does not pass here, so only the title bar back action is
        // reported.
        reportClick(getApplicationContext(), "back");
    }

    /**
     * Only the bound state is set from here; canceled results or other codes leave the view as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is taken as proof of binding without reading the data intent.
        if (requestCode == REQUEST_CODE_BIND_WX && resultCode == RESULT_OK) {
            showBoundState();
        }
    }
}
