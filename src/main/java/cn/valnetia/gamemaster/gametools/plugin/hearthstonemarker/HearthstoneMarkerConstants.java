package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

/**
 * Final class with no members.
 */
public final class HearthstoneMarkerConstants {
}
