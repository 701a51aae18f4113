/*
 * A final class that declares no members or behavior.
 */
package cn.valnetia.gamemaster.location;

public final class LocationUtils {}
