/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.gametools.plugin.gooseduck;

public final class GooseDuckMarkerM {
}
