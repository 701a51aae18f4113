/*
 * Final class whose body is empty, so it adds no behaviour.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugSwitchHelper {
}
