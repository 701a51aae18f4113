package cn.valnetia.gamemaster.space;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;

import com.pelrevik.sandbox.SandboxCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The space tab: the server's announcement is shown, and the space plugins it lists are installed into the sandbox. */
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
    public void spaceTabShowsTheServersAnnouncementAndInstallsItsPlugins() throws Exception {
        Activity main = StartApp.logInToMain("13800000033");
        SpaceTest.openSpaceTab(main);
        assertEquals("Games in the space run with the phone's own account: install once, accelerate any time",
                ((TextView) main.findViewById(R.id.space_proclamation_content)).getText().toString());
        // "accelerate all": the plugins the server lists are downloaded and installed into the space
        main.findViewById(R.id.space_plugin_entry_view).performClick();
        StartApp.waitUntil(() -> SandboxCore.get().isInstalled("com.google.android.gms", 0));
    }
}
