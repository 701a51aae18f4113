/*
 * Declares a final class that has no members of its own.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugReportHelper {
}
