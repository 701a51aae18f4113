/*
 * Runs a real download of one gzipped config against the replacement server, then a second
 * download seeded from the persisted copy. A subclass fixes the id, URL part and compression, and
 * hands each result to a one-slot queue that the test polls with a timeout. Both loaders share one
 * request, and every file entry that request creates wraps the same temp file.
 */
package com.dalvolin.common.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

/** A portal config comes from the replacement server unzipped, and a second request is answered from the cache (304). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigDownloaderTest {

    private static class GeneralLoader extends ConfigDownloader {
        /**
         * Capacity one, because the test takes one result per loader; a second add on a full queue
         * would throw.
         */
        final BlockingQueue<ConfigResponse> responses = new ArrayBlockingQueue<>(1);

        GeneralLoader(DownloadRequest request) {
            super(request);
        }

        @NonNull
        @Override
        protected String getId() {
            return "GeneralConfig";
        }

        @NonNull
        @Override
        protected String getUrlPart() {
            return "accel_configs/general";
        }

        @Override
        public boolean isGZipCompress() {
            return true;
        }

        @Override
        protected void onDataDownloaded(@Nullable ConfigResponse response) {
            // A null result is stored as an empty ConfigResponse, since the queue rejects null and
            // a null from poll already means the 20-second wait ran out.
            responses.add(response == null ? new ConfigResponse(null, 0, null, null) : response);
        }
    }

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void downloadsUnzipsAndRevalidatesWithEtag() throws Exception {
        String baseUrl = server.ReplacementServer.start(new File("target/server-state-test"));
        final File cache = File.createTempFile("config", ".bin");
        ConfigDownloader.DownloadRequest request = new ConfigDownloader.DownloadRequest(
                "android", "test", ServerAddress.parse(baseUrl), null) {
            @NonNull
            @Override
            public FileEntry createFileEntry(String fileName) {
                // Whatever file name is asked for, the entry is this one temp file, so both
                // loaders read and write the same place.
                return FileEntries.wrap(cache);
            }
        };

        GeneralLoader first = new GeneralLoader(request);
        first.execute(null);
        ConfigResponse fresh = first.responses.poll(20, TimeUnit.SECONDS);
        assertNotNull(fresh);
        assertNotNull(fresh.getData());
        assertTrue(fresh.isNewData);
        assertTrue(new String(fresh.getData(), "UTF-8").contains("C.DownloadAccel"));

        GeneralLoader second = new GeneralLoader(request);
        // Seeded with the persisted copy, this run is expected to answer with isNewData false but
        // the same config content.
        second.execute(second.loadFromPersistent());
        ConfigResponse cached = second.responses.poll(20, TimeUnit.SECONDS);
        assertNotNull(cached);
        assertFalse(cached.isNewData);
        assertTrue(new String(cached.getData(), "UTF-8").contains("C.DownloadAccel"));
    }
}
