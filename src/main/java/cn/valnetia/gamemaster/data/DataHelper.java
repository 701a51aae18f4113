/*
 * Declares an empty, non-extendable class with no fields or methods.
 */
package cn.valnetia.gamemaster.data;

public final class DataHelper {
}
