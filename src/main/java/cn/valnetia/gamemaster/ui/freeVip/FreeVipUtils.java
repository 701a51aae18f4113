/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.ui.freeVip;

public final class FreeVipUtils {
}
