/*
 * Empty final class; it defines no fields, methods or constructors.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugPrefs {
}
