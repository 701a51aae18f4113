package cn.valnetia.gamemaster.space;

import android.app.Activity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;

import com.pelrevik.sandbox.SandboxCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The space tab: the space plugins the server lists are installed into the sandbox. */
@RunWith(RobolectricTestRunner.class)
public class SpacePluginTest {

    @Before
    public void startServer() throws Exception {
        SpaceTest.setUpPhone();
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void spacePluginFromTheServerInstallsIntoTheSandbox() throws Exception {
        StartApp.logIn("13800000033");
        Activity main = StartApp.launch(StartApp.launcherIntent(), SpaceTest.MAIN);
        SpaceTest.openSpaceTab(main);
        // "accelerate all": the plugins the server lists are downloaded and installed into the space
        main.findViewById(R.id.space_plugin_entry_view).performClick();
        StartApp.waitUntil(() -> SandboxCore.get().isInstalled("com.google.android.gms", 0));
    }
}
