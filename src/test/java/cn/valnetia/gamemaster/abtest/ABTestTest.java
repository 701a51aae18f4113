package cn.valnetia.gamemaster.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import cn.valnetia.gamemaster.StartApp;

/**
 * The A/B test config: one saved to a file loads back whole, and the portal's config of the plan asked for is applied.
 */
@RunWith(RobolectricTestRunner.class)
public class ABTestTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void savedConfigLoadsBackWhole() throws Exception {
        // forty schemes: the saved file is longer than 1 KB
        ABTestConfig config = new ABTestConfig("5.6.27");
        for (int i = 10; i < 50; i++) {
            config.addScheme(new ABTestConfig.Scheme("scheme" + i, i));
        }
        FileEntry file = FileEntries.wrap(File.createTempFile("ab_test", null));
        config.saveTo(file);

        assertEquals(config, ABTestConfig.loadConfig(file));
    }

    @Test
    public void savedSchemeStaysOnTheNextStart() {
        ABTestConfig config = new ABTestConfig("5.6.27");
        for (int i = 10; i < 50; i++) {
            config.addScheme(new ABTestConfig.Scheme("scheme" + i, i));
        }
        ABTestManager.applyConfig(RuntimeEnvironment.getApplication(), "5.6.27", config);
        String scheme = ABTestManager.getSelectedScheme();

        // the next start reads the saved config (longer than 1 KB) and keeps its scheme
        ABTestManager.applyConfig(RuntimeEnvironment.getApplication(), "5.6.27", config);
        assertEquals(config, ABTestManager.getCurrentConfig());
        assertEquals(scheme, ABTestManager.getSelectedScheme());
    }

    @Test
    public void portalConfigOfThePlanIsApplied() throws Exception {
        StartApp.startServer(new File("target/server-state-abtest"));
        // the portal's testing/abtest gives schemes a and b, 50 each
        ABTestManager.initialize("5.6.27");
        StartApp.waitUntil(() -> ABTestManager.getCurrentConfig().getSchemes().size() == 2);
        assertTrue(ABTestManager.getSelectedScheme(), Arrays.asList("a", "b").contains(ABTestManager.getSelectedScheme()));
    }
}
