/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.utils;

public final class UtilityHolder {
}
