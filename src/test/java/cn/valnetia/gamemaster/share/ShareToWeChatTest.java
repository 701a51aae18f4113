/*
 * Drives the acceleration report's share flow under Robolectric. The first test registers a WeChat
 * package, taps share and then the WeChat button, and reads the outgoing OpenSDK request back from
 * the started intent. It then hands a success response to WXEntryActivity the way the SDK delivers
 * one and expects the thank-you toast. The second test destroys a report while its share sheet is
 * still showing, then checks that a new report opens a new, visible sheet rather than the old
 * dialog.
 */
package cn.valnetia.gamemaster.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityAccEffectReport;
import cn.valnetia.gamemaster.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A share from the acceleration report goes to WeChat through the OpenSDK with the built message; WeChat's answer
 * comes back through WXEntryActivity to the share sheet's listener, which thanks the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToWeChatTest {

    /** WeChat's signing certificate, as the OpenSDK checks it. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    @Test
    public void reportShareReachesWeChatAndItsAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE)};
        // Installing the package through the shadow package manager is what lets the SDK find
        // WeChat and compare its signature.
        shadowOf(app.getPackageManager()).installPackage(weChat);

        ActivityAccEffectReport report = Robolectric.buildActivity(ActivityAccEffectReport.class).setup().get();
        report.findViewById(R.id.repo_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_weixin).performClick();
        // Idling the main looper runs any work the clicks posted, so the share intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The request is rebuilt from the intent's extras, so the checks read the same fields
        // WeChat would receive.
        SendMessageToWX.Req sent = new SendMessageToWX.Req(toWeChat.getExtras());
        // The WeChat button must share to a chat session, not another scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        // The title doubles as the failure message; only a non-empty title passes.
        assertTrue(sent.message.title, sent.message.title.length() > 0);

        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        // Copying the transaction pairs this answer with the request just sent.
        answer.transaction = sent.transaction;
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        // Besides the response fields, the bundle carries a token entry under wx_token_key, as a
        // reply from WeChat does.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // MMessageActV2.send starts an activity aimed at WXEntryActivity in this app; Robolectric
        // only records that start, so the next line builds WXEntryActivity from the recorded
        // intent and runs its lifecycle.
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // Idling again runs any work posted while WXEntryActivity handled the response, so the
        // toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.thank_your_share), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSheetOpensAgainAfterTheScreenUnderAnOpenSheetIsClosed() {
        ActivityController<ActivityAccEffectReport> first = Robolectric.buildActivity(ActivityAccEffectReport.class).setup();
        first.get().findViewById(R.id.repo_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // the report is closed while its share sheet is still open
        first.get().finish();
        // The controller walks the activity through pause, stop and destroy, the lifecycle a real
        // close runs, while the sheet is still showing.
        first.pause().stop().destroy();

        ActivityAccEffectReport second = Robolectric.buildActivity(ActivityAccEffectReport.class).setup().get();
        second.findViewById(R.id.repo_share).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // A different dialog shows the second report did not get the sheet left from the destroyed
        // one; it must also be showing.
        assertNotSame(sheet, again);
        assertTrue(again.isShowing());
    }
}
