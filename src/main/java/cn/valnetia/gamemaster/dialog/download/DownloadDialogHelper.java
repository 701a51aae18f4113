/*
 * Declares a final class with no members, state or behavior.
 */
package cn.valnetia.gamemaster.dialog.download;

public final class DownloadDialogHelper {
}
