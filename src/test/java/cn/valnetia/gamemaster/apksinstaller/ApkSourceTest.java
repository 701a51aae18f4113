/*
 * Writes a zip with two APK entries and one JSON entry, each holding its own name as UTF-8 bytes.
 * It then walks the zip through ApkSource and checks each APK's stream against its name. The final
 * check is that only the APK entries were visited, in zip order. Runs under plain JUnit without
 * Robolectric.
 */
package cn.valnetia.gamemaster.apksinstaller;

import static org.junit.Assert.assertEquals;

import app.installer.ApkSourceBuilder;
import cn.valnetia.gamemaster.apksinstaller.model.apksource.ApkSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A split package (.apks) hands the installer session each APK inside it, with its bytes. */
public class ApkSourceTest {

    /**
     * Gives each test a fresh directory and deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void splitPackageYieldsEachApkWithItsContent() throws Exception {
        File apks = folder.newFile("game.apks");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apks))) {
            // Each entry's content is its own name, so the bytes read back show which entry the
            // stream opened.
            for (String name : new String[]{"base.apk", "info.json", "split_config.arm64_v8a.apk"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        List<String> seen = new ArrayList<>();
        // try-with-resources closes the source once the loop ends or an assertion fails.
        try (ApkSource source = new ApkSourceBuilder(null).setFile(apks).build()) {
            while (source.nextApk()) {
                try (InputStream in = source.openApkInputStream()) {
                    // 64 bytes covers the longest name, "split_config.arm64_v8a.apk" at 26 bytes.
                    byte[] content = new byte[64];
                    int read = in.read(content);
                    assertEquals(source.getApkName(), new String(content, 0, read, "UTF-8"));
                }
                seen.add(source.getApkName());
            }
        }
        // info.json is skipped, and the two APKs keep their zip order.
        assertEquals(Arrays.asList("base.apk", "split_config.arm64_v8a.apk"), seen);
    }
}
