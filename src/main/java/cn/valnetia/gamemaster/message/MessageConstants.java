/*
 * Final class with no members; it declares nothing and cannot be subclassed.
 */
package cn.valnetia.gamemaster.message;

public final class MessageConstants {
}
