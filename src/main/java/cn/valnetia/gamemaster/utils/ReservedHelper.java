/*
 * Declares an empty final class with no members and no behaviour.
 */
package cn.valnetia.gamemaster.utils;

public final class ReservedHelper {
}
