/*
 * Empty final class with no members, so it holds no state.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugLogHelper {
}
