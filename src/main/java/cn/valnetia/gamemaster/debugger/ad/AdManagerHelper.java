/*
 * Final class with no members, state or behaviour.
 */
package cn.valnetia.gamemaster.debugger.ad;

public final class AdManagerHelper {
}
