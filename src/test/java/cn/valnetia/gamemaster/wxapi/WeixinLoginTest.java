package cn.valnetia.gamemaster.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.EditText;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import server.ReplacementServer;

/**
 * Third-party sign-in from the login page: WeChat's answer reaches WXEntryActivity and logs in through the server;
 * QQ's stand-in answers as a phone without QQ. The WeChat account then binds a phone in the account settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest {

    private static final String PHONE = "13800000005";

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void weixinAnswerLogsInAndQqIsRefused() throws Exception {
        File state = new File("target/server-state-weixin-test");
        new File(state, "state.json").delete();
        StartApp.startServer(state);
        StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        install("com.tencent.mm").signatures = new Signature[]{new Signature(new String(
                getClass().getResourceAsStream("/wxapi/weixin-signature.hex").readAllBytes(), StandardCharsets.US_ASCII))};
        install("com.tencent.mobileqq");
        Activity login = Robolectric.buildActivity(ActivityUserAccount.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)).setup().get();
        login.findViewById(R.id.privacy_checkbox).performClick();

        login.findViewById(R.id.button_login_qq).performClick();
        // The stand-in answers "QQ is not installed"; the page then tells of the failed login.
        assertEquals(login.getString(R.string.account_action_result_login_failed), StartApp.latestToast());
        assertFalse(AccountManager.isLoggedIn());

        login.findViewById(R.id.button_login_weixin).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, weixinAnswer("code-of-weixin-user")).setup();
        StartApp.waitUntil(AccountManager::isLoggedIn);
        assertFalse(AccountManager.getInstance().getLocalUserInfo().getUserId().isEmpty());

        // The WeChat account has no phone: the account settings' phone item binds one with its SMS code.
        Activity more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        while (shadowOf(more).getNextStartedActivity() != null) {
            // the requests sent to WeChat and the pages opened before
        }
        more.findViewById(R.id.user_account_settings_layout).performClick();
        Activity settings = StartApp.launch(shadowOf(more).getNextStartedActivity(), ActivityUserSetting.class.getName());
        settings.findViewById(R.id.item_phone_number).performClick();
        Activity bind = StartApp.launch(shadowOf(settings).getNextStartedActivity(), ActivityUserAccount.class.getName());
        ((EditText) bind.findViewById(R.id.edit_phone_number)).setText(PHONE);
        bind.findViewById(R.id.text_button_get_verifycode).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(PHONE) != null);
        ((EditText) bind.findViewById(R.id.edit_verify_code)).setText(ReplacementServer.smsCode(PHONE));
        bind.findViewById(R.id.text_button).performClick();
        StartApp.waitUntil(() -> PHONE.equals(AccountManager.getInstance().getLocalUserInfo().getPhoneNumber()));
    }

    /** The app installed on the phone (WeChat's OpenSDK checks WeChat's signing certificate). */
    private static PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** WeChat's answer after the user allowed the sign-in, sent as WeChat sends it (the OpenSDK's channel). */
    private static Intent weixinAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
