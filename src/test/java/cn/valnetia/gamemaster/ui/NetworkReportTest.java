/*
 * Writes a report file into a folder under the public downloads directory and sets
 * ActivityReport.importFromDownloads before opening the page. The file holds a start time in
 * seconds, accelMode -1 and 60 delays. The page is built from the intent that ActivityReport.start
 * records on a bare host activity. After one second of idling, the download must be gone, one
 * record must be stored, and the page must show the start time and the accelerated mode.
 */
package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.report.ReportStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** The network report page: a report downloaded to the phone is taken in and shown with its start time and mode. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReportTest {

    @Test
    public void downloadedReportIsImportedAndShown() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "xunyou_links");
        folder.mkdirs();
        File downloaded = new File(folder, "report.txt");
        StringBuilder delays = new StringBuilder("40");
        // Sixty values: 40 first, then 40 + i % 7 for i = 1..59. These cycle 41 to 46 and back to
        // 40; for example i = 7 gives 40.
        for (int i = 1; i < 60; i++) {
            delays.append(',').append(40 + i % 7);
        }
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.MARCH, 7, 9, 5, 0);
        // startTime is in seconds, hence the division of the millisecond value by 1000; the page
        // shows it in local time as "MM-dd HH:mm".
        Files.write(downloaded.toPath(), ("{\"startTime\":" + start.getTimeInMillis() / 1000 + ",\"accelMode\":-1,\"delays\":["
                + delays + "]}").getBytes(StandardCharsets.UTF_8));
        // A static flag, set before the page is created so that its start takes in the downloaded
        // file.
        ActivityReport.importFromDownloads = true;

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityReport.start(host, 30, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ActivityReport.class, intent).setup().get();
        StartApp.idle(1000);

        // taken in: stored as the app's own report, the download removed
        assertFalse(downloaded.exists());
        // Exactly one stored record shows the download was taken in once.
        assertEquals(1, ReportStore.loadRecords(null, 4).size());
        ViewFlipper startTime = page.findViewById(R.id.flipper_start_time);
        assertEquals("03-07 09:05", ((TextView) startTime.getCurrentView()).getText().toString());
        // accelerated in the mode in force (ordinary): the "accelerated" child, not "no acceleration"
        assertEquals(1, ((ViewFlipper) page.findViewById(R.id.flipper_accel_mode)).getDisplayedChild());
        // With this single report, the previous arrow stays invisible.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.img_prev).getVisibility());
    }
}
