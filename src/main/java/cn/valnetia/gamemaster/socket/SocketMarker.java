/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package cn.valnetia.gamemaster.socket;

public final class SocketMarker {
}
