/*
 * A final class that declares no members or behavior.
 */
package cn.valnetia.gamemaster.livelink;

public final class LiveLinkUtils {}
