/*
 * Declares an empty final class with no fields or methods of its own.
 */
package cn.valnetia.gamemaster.ui.accel;

public final class UiSpacerJ {}
