/*
 * Declares an empty final class in the utils package with no members.
 */
package cn.valnetia.gamemaster.utils;

public final class UtilStubT {
}
