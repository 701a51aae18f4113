/*
 * Empty final class with no fields, constructors or methods.
 */
package cn.valnetia.gamemaster.bean;

public final class BeanMarkerOne {
}
