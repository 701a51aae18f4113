/*
 * Declares an empty, final class with no members.
 */
package cn.valnetia.gamemaster.pay.googlePay;

public final class GooglePayPlaceholder {
}
