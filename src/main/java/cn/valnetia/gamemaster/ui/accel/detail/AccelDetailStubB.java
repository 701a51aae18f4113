/*
 * Declares an empty final class with no fields or behavior.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

public final class AccelDetailStubB {}
