/*
 * Callbacks a log reporting controller sends when reporting turns on or off, with paths and
 * timing.
 */
package com.dalvolin.common.logger.reporter;

import androidx.annotation.NonNull;

import java.io.File;

public interface ReportObserver {
    void onUploadParamsChanged(boolean isReporting, @NonNull String filePath, @NonNull String fileName);

    void onReportChanged(boolean isReporting, @NonNull File dir,long delay,int retryCount);
}
