/*
 * Walks a real-name check by face from the account settings and shows that, when no live face is
 * found, the check ends and the form asks again. After logging in, it grants the camera permission
 * and registers the blink notice's media so the face screen can start. It then fills the real-name
 * dialog and builds the face activity from the intent that commit started. It feeds the preview
 * surface's callbacks by hand and checks the blink prompt. Finally it advances the main looper
 * past the timeout and hands the face screen's result back to the settings page.
 */
package cn.valnetia.gamemaster.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.dialog.realnameauth.RealNameAuthDialog;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;
import cn.valnetia.gamemaster.ui.ActivityMore;

import com.brisario.faceauth.ActivityFaceAuth;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Real-name check by face from the account settings: the face check screen shows the camera's preview and asks the
 * user to blink; its recogniser (a stand-in) finds no live face, so the check ends unverified when its time is up and
 * the real-name dialog asks again with what the user entered.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {

    private static final String PHONE = "13800000005";

    @After
    public void stopServer() {
        // Stops the server even when the test fails partway; the session is not logged out here.
        server.ReplacementServer.stop();
    }

    @Test
    public void noLiveFaceEndsTheCheckAndTheDialogAsksAgain() throws Exception {
        StartApp.startServer(new File("target/server-state-face-test"));
        StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        StartApp.logIn(PHONE);
        // The phone: camera allowed, the check's spoken notice playable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Gives the blink notice a 60 000 duration so the shadow media player can prepare and play
        // it instead of failing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.common_notice_blink),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Activity more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        more.findViewById(R.id.user_account_settings_layout).performClick();
        Activity settings = StartApp.launch(shadowOf(more).getNextStartedActivity(), ActivityUserSetting.class.getName());

        // The real-name item for a user whom the config gives the face check.
        RealNameAuthDialog.startAuth(settings, RealNameAuthDialog.LOCATION_SETTINGS, RealNameAuthDialog.TYPE_FACE, null);
        // The dialog opened by startAuth; the form kept here is later compared against the dialog
        // shown after the check.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_id_card)).setText("110101199003071234");
        form.findViewById(R.id.bt_commit).performClick();
        // Commit starts the face screen for a result; its intent is reused both to build the
        // activity and to deliver the result back.
        Intent check = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity face = Robolectric.buildActivity(ActivityFaceAuth.class, check).setup().get();
        SurfaceView preview = face.findViewById(R.id.camera_preview);
        // A Robolectric surface is never created on its own, so each registered callback is told
        // it exists to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        StartApp.idle(100);
        assertEquals(face.getString(R.string.common_blink_description),
                ((TextView) face.findViewById(R.id.remind_tv)).getText().toString());

        // Advances the main looper 25 seconds, past the check's time limit, so the face screen
        // finishes without a live face.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue(face.isFinishing());
        // Passes the face screen's own result code and data to the settings page, as the system
        // would on return.
        shadowOf(settings).receiveResult(check, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog, not the first one reshown, must appear and keep the name entered before.
        assertNotSame(form, again);
        assertTrue(again.isShowing());
        assertEquals("张三", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
    }
}
