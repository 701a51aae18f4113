/*
 * Fetches the upgrade config from a freshly started server and checks what it offers. The download
 * runs asynchronously and hands its response to onDataDownloaded, which puts it into a one-slot
 * queue that the test thread polls for up to twenty seconds. The parsed data must offer an upgrade
 * to a client at version code 1, and none to a client already at the offered version code.
 */
package cn.valnetia.gamemaster.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The upgrade config from the replacement server offers a version newer than ours, and none to the newest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpgradeCheckTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void findsNewerVersionOnServer() throws Exception {
        String baseUrl = server.ReplacementServer.start(new File("target/server-state-test"));
        // The config is cached in a temporary file, which createFileEntry returns in place of the
        // app's own storage.
        final File cache = File.createTempFile("versions", ".bin");
        final BlockingQueue<ConfigResponse> responses = new ArrayBlockingQueue<>(1);
        UpgradeCallback loader = new UpgradeCallback(new com.dalvolin.common.data.ConfigDownloader.DownloadRequest(
                "android", "cn.valnetia.gamemaster", ServerAddress.parse(baseUrl), null) {
            @NonNull
            @Override
            public FileEntry createFileEntry(String fileName) {
                return FileEntries.wrap(cache);
            }
        }) {
            @Override
            protected void onDataDownloaded(@Nullable ConfigResponse response) {
                // ArrayBlockingQueue.add throws on null, so a missing response is replaced by an
                // empty one; the test then fails at the getData check instead of timing out.
                responses.add(response == null ? new ConfigResponse(null, 0, null, null) : response);
            }
        };
        loader.execute(null, true);
        // poll returns null after twenty seconds with no response, and the next line then fails.
        ConfigResponse response = responses.poll(20, TimeUnit.SECONDS);
        assertNotNull(response.getData());

        UpgradeData data = UpgradeData.parse(response.getData());
        UpgradeCallback.UpgradeInfo info = data.getUpgradeInfo("official", 1, null);
        assertNotNull(info);
        // An MD5 digest written in hex is 32 characters long.
        assertEquals(32, info.md5.length());
        assertEquals(baseUrl + "/files/gamemaster-upgrade.apk", info.downloadUrl);
        // A client already at the offered version code gets no upgrade: null.
        assertNull(data.getUpgradeInfo("official", info.versionCode, null));
    }
}
