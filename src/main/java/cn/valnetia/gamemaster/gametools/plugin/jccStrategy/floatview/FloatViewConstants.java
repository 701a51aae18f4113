/*
 * Final class that declares no fields or methods.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview;

public final class FloatViewConstants {
}
