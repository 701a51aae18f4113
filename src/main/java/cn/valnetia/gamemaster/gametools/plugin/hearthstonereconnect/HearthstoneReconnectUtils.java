/*
 * Declares an empty final class with no members or behavior.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect;

public final class HearthstoneReconnectUtils {
}
