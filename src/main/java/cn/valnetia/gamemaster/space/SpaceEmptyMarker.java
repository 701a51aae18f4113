/*
 * An empty final class with no fields, methods or behaviour.
 */
package cn.valnetia.gamemaster.space;

public final class SpaceEmptyMarker {
}
