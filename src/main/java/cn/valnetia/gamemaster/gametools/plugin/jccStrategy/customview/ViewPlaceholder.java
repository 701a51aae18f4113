/*
 * Declares ViewPlaceholder, an empty final class with no declared members.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview;

public final class ViewPlaceholder {
}
