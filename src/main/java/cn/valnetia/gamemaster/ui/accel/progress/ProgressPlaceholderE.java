/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valnetia.gamemaster.ui.accel.progress;

public final class ProgressPlaceholderE {
}
