/*
 * Checks that DownloadRecorder and ChineseResDownloadRecorder keep separate package lists: each
 * gets one package, and neither sees nor loses the other's.
 */
package cn.valnetia.gamemaster.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.download.chinesization.ChineseResDownloadRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The download lists of the APK and localisation downloads do not see or overwrite each other. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadListStoresTest {

    @Test
    public void eachStoreKeepsOnlyItsOwnPackages() {
        DownloadRecorder.append("com.example.apkgame");
        ChineseResDownloadRecorder.addLine("com.example.localised");

        // Both appends happen first, so a shared store would already show the APK package here.
        assertFalse(ChineseResDownloadRecorder.readLines().contains("com.example.apkgame"));

        ChineseResDownloadRecorder.removeLine("com.example.localised");
        // Equality with a one-element list also fails on any extra entry, such as the removed
        // localisation package.
        assertEquals(Collections.singletonList("com.example.apkgame"), DownloadRecorder.getAll());
    }
}
