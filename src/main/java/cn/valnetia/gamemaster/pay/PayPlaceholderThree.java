/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.pay;

public final class PayPlaceholderThree {
}
