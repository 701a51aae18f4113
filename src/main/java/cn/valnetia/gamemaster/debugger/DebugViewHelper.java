/*
 * Final class with nothing declared inside its body.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugViewHelper {
}
