/*
 * Final class with no members.
 */
package cn.valnetia.gamemaster.portal;

public final class PortalUtils {
}
