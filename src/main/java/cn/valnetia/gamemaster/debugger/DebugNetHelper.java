/*
 * Final class with no members; nothing here runs or stores data.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugNetHelper {
}
