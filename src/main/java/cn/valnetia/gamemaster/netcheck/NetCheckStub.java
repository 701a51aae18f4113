/*
 * Declares an empty final class that has no members.
 */
package cn.valnetia.gamemaster.netcheck;

public final class NetCheckStub {
}
