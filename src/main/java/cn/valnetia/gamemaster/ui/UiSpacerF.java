/*
 * Declares an empty final class with no fields or methods of its own.
 */
package cn.valnetia.gamemaster.ui;

public final class UiSpacerF {}
