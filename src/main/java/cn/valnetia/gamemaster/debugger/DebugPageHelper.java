/*
 * Declares a final class with an empty body and no members.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugPageHelper {
}
