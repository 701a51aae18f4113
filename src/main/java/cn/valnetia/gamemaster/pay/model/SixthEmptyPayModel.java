/*
 * Final class with no fields, constructors or methods.
 */
package cn.valnetia.gamemaster.pay.model;

public final class SixthEmptyPayModel {
}
