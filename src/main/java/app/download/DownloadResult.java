/*
 * Outcomes a download can end with: completion, or each kind of failure.
 */
package app.download;

public enum DownloadResult {
    COMPLETED,
    ERROR,
    CANCELED,
    FILE_BUSY,       // 文件忙
    SAME_TASK_BUSY,
    PRE_ALLOCATE_FAILED,
}
