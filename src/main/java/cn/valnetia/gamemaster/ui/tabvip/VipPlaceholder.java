/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.ui.tabvip;

public final class VipPlaceholder {
}
