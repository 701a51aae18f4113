package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import static cn.valnetia.gamemaster.gametools.ToolsHost.floating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.translate.ScreenCaptureDevice;
import cn.valnetia.gamemaster.translate.screenrecord.MediaProjectionService;
import cn.valnetia.gamemaster.ui.ActivityVideoCut;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/**
 * The game-moments page of the tool centre: switching the recorder on (a phone with room and memory enough, the
 * user granting the screen capture) floats the recorder, and the capture is handed to the host's projection
 * service; a recording started and stopped there releases its recorder, and a recorder error ends the recording
 * even when its stop fails. A cut of a recording whose file is gone reports failure.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMomentsTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    @Config(shadows = {ScreenCaptureDevice.class, GameMomentsTest.FailingStop.class})
    public void switchOnFloatsRecorder() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A phone with 64 GB free and 8 GB of memory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16_777_216, 16_777_216, 16_777_216);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8L << 30;
        ((ShadowActivityManager) shadowOf(main.getSystemService(ActivityManager.class))).setMemoryInfo(memory);

        // The tool row's game-moments tile opens its page this way.
        ActivityToolSecondary.startWithExtra(main, "game_time", null, "tool_center");
        Activity page = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityToolSecondary.class.getName());
        page.findViewById(R.id.game_moment_switch).performClick();
        ToolsHost.idle(200);
        // The system's capture consent, accepted.
        Intent consent = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(consent, Activity.RESULT_OK, ScreenCaptureDevice.consent());
        ToolsHost.waitFor(() -> floating(FloatGameMomentView.class).size() == 1);
        assertTrue(GameMomentRecorder.getInstance().hasPermissionData());
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !MediaProjectionService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(Activity.RESULT_OK, service.getIntExtra("code", 0));

        // A recording started and stopped on the floating recorder releases its recorder.
        Robolectric.buildService(MediaProjectionService.class, service).create().startCommand(0, 1);
        FloatGameMomentView recorder = floating(FloatGameMomentView.class).get(0);
        recorder.findViewById(R.id.float_view_start_record_btn).performClick();
        assertTrue(GameMomentRecorder.getInstance().isRecording());
        Field field = GameMomentRecorder.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder media = Shadow.extract(field.get(GameMomentRecorder.getInstance()));
        recorder.findViewById(R.id.float_view_stop_record_animation_view).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());

        // A recorder error whose stop throws still ends the recording on the floating recorder.
        recorder.findViewById(R.id.float_view_start_record_btn).performClick();
        media = Shadow.extract(field.get(GameMomentRecorder.getInstance()));
        FailingStop.fail = true;
        media.getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.float_view_start_record_btn).getVisibility());
    }

    /** A recorder whose stop throws once fail is set, as a stop right after an error does. */
    @Implements(MediaRecorder.class)
    public static class FailingStop extends ShadowMediaRecorder {
        static boolean fail;

        @Implementation
        @Override
        protected void stop() {
            if (fail) {
                throw new IllegalStateException("stop failed");
            }
            super.stop();
        }
    }

    @Test
    public void cutOfAMissingRecordingReportsOnlyFailure() throws Exception {
        Activity main = ToolsHost.startToHome();
        // The list's cut button for a recording whose file is gone.
        ActivityVideoCut.start(main, "list", "cut", "missing.mp4", new int[]{30000});
        Activity cut = Robolectric.buildActivity(ActivityVideoCut.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ToolsHost.waitFor(cut::isFinishing);
        ToolsHost.idle(500);
        assertEquals(cut.getString(R.string.video_cut_fail), StartApp.latestToast());
    }
}
