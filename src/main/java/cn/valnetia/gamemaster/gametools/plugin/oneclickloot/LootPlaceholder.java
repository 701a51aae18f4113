/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot;

public final class LootPlaceholder {
}
