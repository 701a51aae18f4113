/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.dialog.realnameauth;

public final class RealNameAuthSpare {
}
