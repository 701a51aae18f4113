package cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect;

/**
 * Plugin module placeholder class.
 */
public final class PluginPlaceholderO {
}
