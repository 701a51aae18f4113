/*
 * An empty final class with no declared fields or methods.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugTimerHelper {
}
