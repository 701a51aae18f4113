/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package cn.valnetia.gamemaster.ui.accel.progress;

public final class ProgressPlaceholderK0 {
}
