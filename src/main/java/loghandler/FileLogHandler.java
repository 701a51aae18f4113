/*
 * Writes formatted log lines to a file that is opened on the first publish and reused afterwards.
 * Both methods are synchronized, so lines from several threads do not interleave and share one
 * formatter. After a write error the writer is closed and dropped. The next publish then opens a
 * file named by a fresh buildLogFileName call.
 */
package loghandler;

import android.util.Log;

import com.dalvolin.common.logger.reporter.LogReportController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to a file in LogReportController.LOG_DIR, named by
 * LogReportController.buildLogFileName when first written; the report timer archives and uploads
 * these files.
 */
public class FileLogHandler implements LogHandler {

    /**
     * The string is indexed by Android log priority: VERBOSE (2) gives 'V' and ASSERT (7) gives
     * 'A'.
     */
    private static final String PRIORITIES = "??VDIWEA";

    /**
     * SimpleDateFormat keeps state, and it is used only inside the synchronized publish method.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private Writer writer;

    @Override
    public synchronized void publish(int prio, String tag, String msg, Throwable throwable) {
        try {
            // The file name is fixed when the writer opens, so every line goes to that one file
            // until an error resets it.
            if (writer == null) {
                File dir = new File(LogReportController.LOG_DIR);
                // The directory is created if it is missing; an existing one is left as it is.
                dir.mkdirs();
                // The true flag opens the file for appending, so reopening never wipes lines
                // already written.
                writer = new FileWriter(new File(dir, LogReportController.getInstance().buildLogFileName()), true);
            }
            writer.write(String.format("%s %c/%s: %s\n", timeFormat.format(new Date()),
                    PRIORITIES.charAt(Math.max(0, Math.min(prio, PRIORITIES.length() - 1))), tag, msg));
            if (throwable != null) {
                writer.write(Log.getStackTraceString(throwable));
                writer.write('\n');
            }
        } catch (IOException e) {
            // After any failure the writer is closed and cleared, so the next publish opens a new
            // file and the line that failed is lost.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            writer = null;
        }
    }

    @Override
    public synchronized void flush() {
        // Before the first publish there is no writer, so flush does nothing.
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }
}
