/*
 * Declares an empty final class with no members in this package.
 */
package cn.valnetia.gamemaster.ad.tobid;

public final class PlaceholderStub {
}
