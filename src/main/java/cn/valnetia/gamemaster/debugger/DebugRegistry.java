/*
 * Final class with an empty body, no state and no behaviour.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugRegistry {
}
