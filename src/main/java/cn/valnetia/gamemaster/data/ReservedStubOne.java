/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package cn.valnetia.gamemaster.data;

public final class ReservedStubOne {}
