/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.usergrowth;

public final class UserGrowthUtils {
}
