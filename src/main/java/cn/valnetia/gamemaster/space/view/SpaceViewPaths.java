/*
 * Declares a final class with no fields, constructors or methods of its own.
 */
package cn.valnetia.gamemaster.space.view;

public final class SpaceViewPaths {

}
