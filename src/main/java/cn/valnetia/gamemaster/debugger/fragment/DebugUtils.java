/*
 * Declares an empty, final class that has no members.
 */
package cn.valnetia.gamemaster.debugger.fragment;

public final class DebugUtils {
}
