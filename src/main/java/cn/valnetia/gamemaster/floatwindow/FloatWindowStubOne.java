/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.floatwindow;

public final class FloatWindowStubOne {
}
