package cn.valnetia.gamemaster.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;

import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.data.ServerAddress;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import server.ReplacementServer;

/**
 * Third-party sign-in from the login page: WeChat's answer reaches WXEntryActivity and logs in through the server;
 * QQ's stand-in answers as a phone without QQ.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest {

    /** The activity WeChat answers to (the manifest's .wxapi.WXEntryActivity). */
    private static final String WX_ENTRY = "cn.valnetia.gamemaster.wxapi.WXEntryActivity";

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void weixinAnswerLogsInAndQqIsRefused() throws Exception {
        File state = new File("target/server-state-weixin-test");
        new File(state, "state.json").delete();
        String baseUrl = ReplacementServer.start(state);
        SdkConfig.setServerBaseUrl(baseUrl);
        AccountApi.setConfig(ServerAddress.parse(baseUrl));
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        Activity login = Robolectric.buildActivity(ActivityUserAccount.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)).setup().get();
        login.findViewById(R.id.privacy_checkbox).performClick();

        login.findViewById(R.id.button_login_qq).performClick();
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.button_login_weixin).performClick();
        Robolectric.buildActivity(Class.forName(WX_ENTRY).asSubclass(Activity.class), weixinAnswer("code-of-weixin-user")).setup();
        for (int i = 0; i < 100 && !AccountManager.isLoggedIn(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(AccountManager.isLoggedIn());
        assertFalse(AccountManager.getInstance().getLocalUserInfo().getUserId().isEmpty());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent WeChat starts WXEntryActivity with after the user allowed the sign-in. */
    private static Intent weixinAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=";
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), WX_ENTRY).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
    }
}
