/*
 * Empty final class with no members, state or behavior.
 */
package cn.valnetia.gamemaster.ad.tobid;

public final class ToBidMarker {
}
