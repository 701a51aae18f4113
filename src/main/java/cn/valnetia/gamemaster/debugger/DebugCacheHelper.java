/*
 * Declares an empty final class; it carries no state or behaviour.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugCacheHelper {
}
