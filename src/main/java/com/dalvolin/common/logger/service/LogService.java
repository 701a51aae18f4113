package com.dalvolin.common.logger.service;

import com.dalvolin.common.logger.reporter.LogReportController;

import dalvolin.logging.SdkLog;

/**
 * The logging service's entry points for the app: registering the user's sid for log reporting,
 * and writing out what the handlers still buffer.
 */
public final class LogService {

    private LogService() {
    }

    /**
     * Marks the stored sid as reportable, so its logs are archived and uploaded.
     */
    public static void addSid() {
        LogReportController.setLogReportable(true, 0, "log_reportable_sid");
    }

    public static void flush() {
        SdkLog.flush();
    }
}
