/*
 * Empty final class with no fields, constructors or methods of its own.
 */
package cn.valnetia.gamemaster.data;

public final class ReservedDataHolderB {
}
