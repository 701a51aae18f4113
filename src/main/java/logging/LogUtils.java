package logging;

import androidx.annotation.NonNull;

import com.dalvolin.common.logger.reporter.LogReportController;

/**
 * Applies the portal's log config to the log reporter. Only the exact string "true" turns
 * reporting on. The flag it sets is cleared again each time the reporter is initialised, so it
 * holds for the current run only.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void applyConfig(@NonNull String value) {
        LogReportController.setLogReportable("true".equals(value), 0L, "log_reportable_cpl");
    }
}
