/*
 * Final class with no fields, methods or constructors declared.
 */
package cn.valnetia.gamemaster.debugger;

public final class DebugAppLauncher {
}
